/*
 * Lists player names and lets the user add new ones. Names are read from the USERNAMEARRAY
 * preference, which holds one string joined by "__", and the fingeruser resource array is used
 * when none are stored. addUserItem grows nameitem by one, refreshes listAdapter (which reads
 * nameitem directly) and writes the whole joined string back. Tapping a row opens
 * CompetitionChoose with the "savefinger" flag, and the chosen name is only logged.
 */
package cn.obbevel.app.ui.competiton;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;

public class CompetitionUser extends BaseActivity {
	private TextView title, leftbtn, adduser;
	private ListView listview;
	private listAdapter adapter;
	/**
	 * Backing array for the list. addUserItem replaces it with a new array rather than resizing
	 * it.
	 */
	private String[] nameitem;
	private String namestr;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.competition_user);
		initViews();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		adduser = (TextView) findViewById(R.id.adduser_finger);
		listview = (ListView) findViewById(R.id.compelistview);
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		// setAlpha takes 0 to 255, so 50 leaves the background about a fifth opaque.
		adduser.getBackground().setAlpha(50);
		title.setText(R.string.finglist);
		adduser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditDialog();
			}
		});

		namestr = Common.getPreference("USERNAMEARRAY", "");
		// Split only when Common.hasContent accepts the stored string; otherwise nameitem stays
		// null and the default array is used.
		if (Common.hasContent(namestr)) {
			nameitem = namestr.split("__");
		}
		// split drops trailing empty strings, so a stored "__" gives an empty array and also falls
		// back to the defaults.
		if (nameitem == null || nameitem.length <= 0) {
			nameitem = getResources().getStringArray(R.array.fingeruser);
		}

		adapter = new listAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("TAG", "当前选择了：" + nameitem[position]);
				Intent intent = new Intent(getApplicationContext(), CompetitionChoose.class);
				intent.putExtra("CompetitionUI", "savefinger");
				startActivity(intent);
			}
		});

		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The negative button has no listener, so cancel just closes the dialog. Input that hasContent
	 * rejects is ignored without a message.
	 */
	private void showEditDialog() {

		final EditText nameInput = new EditText(CompetitionUser.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.xinzengqiuyuan)).setIcon(android.R.drawable.ic_dialog_info).setView(nameInput).setNegativeButton(getString(R.string.scanner_action_cancel), null);
		builder.setPositiveButton(getString(R.string.comfir), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String name = nameInput.getText().toString();
				if (Common.hasContent(name)) {
					// Only names under 30 characters are added; other input accepted by hasContent
					// is rejected with a toast.
					if (name.length() < 30) {
						addUserItem(name);
					} else {
						showToastShort("您的名字太长了~~！");
					}
				}
			}
		});

		builder.show();
	}

	/**
	 * Copies into an array one longer and rebuilds namestr from scratch, so the default names are
	 * saved too on the first add. For example, {"A","B"} plus "C" gives "A__B__C". A name
	 * containing "__" comes back as separate entries on the next load.
	 */
	private void addUserItem(String name) {
		String[] newname = new String[nameitem.length + 1];
		namestr = "";
		for (int i = 0; i < nameitem.length; i++) {
			newname[i] = nameitem[i];
			namestr += nameitem[i] + "__";
		}
		newname[nameitem.length] = name;
		nameitem = newname;
		adapter.notifyDataSetChanged();
		namestr += name;
		Common.setPreference("USERNAMEARRAY", namestr);
	}

	/**
	 * Rows show nameitem by position, and getItem returns the position itself. Recycled rows reuse
	 * the ViewHolder stored in their tag.
	 */
	class listAdapter extends BaseAdapter {
		ViewHolder holder;

		@Override
		public int getCount() {
			return nameitem.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.competition_useritem,
						null);
				holder.textitem = (TextView) convertView.findViewById(R.id.compe_useritemtv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textitem.setText(nameitem[position]);
			return convertView;
		}

	}

	class ViewHolder {
		TextView textitem;
	}
}
