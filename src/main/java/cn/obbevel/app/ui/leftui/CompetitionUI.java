/*
 * Reuses the settings layout as a competition menu: two rows are relabeled and wired to open
 * CompetitionUser and CompetitionChoose, and the third row is hidden.
 */
package cn.obbevel.app.ui.leftui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.obbevel.app.ui.competiton.CompetitionChoose;
import cn.obbevel.app.ui.competiton.CompetitionUser;
import cn.obbevel.main.R;

public class CompetitionUI {

	private Context context;
	private LayoutInflater inflater;
	private TextView mysetting, changeuser, checkversion;

	public CompetitionUI(Context con) {
		this.context = con;

		inflater = LayoutInflater.from(context);

	}

	public View getViews() {
		// Each call inflates a fresh view and overwrites the three TextView fields, so they refer
		// to the most recently returned view.
		View view = inflater.inflate(R.layout.setting_ui, null);
		changeuser = (TextView) view.findViewById(R.id.setting_change);
		checkversion = (TextView) view.findViewById(R.id.setting_version);
		mysetting = (TextView) view.findViewById(R.id.setting_myinfo);

		mysetting.setText(context.getString(R.string.finger));
		checkversion.setText(context.getString(R.string.startcompe));
		// GONE removes the row from layout as well as hiding it, so the two remaining rows close
		// up.
		changeuser.setVisibility(View.GONE);

		mysetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context.getApplicationContext(),
						CompetitionUser.class);
				context.startActivity(intent);
			}
		});

		checkversion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context.getApplicationContext(),
						CompetitionChoose.class);
				// The extra's key is this class's name, and its value matches the startcompe label
				// shown on this row.
				intent.putExtra("CompetitionUI", "startcompe");
				context.startActivity(intent);
			}
		});

		return view;
	}

}
