/*
 * Builds a challenge setup panel from the dribble-training layout. Three bold buttons offer 5, 3
 * or 1 and highlight whichever was tapped, and a start button passes the chosen value to
 * ReleaseTimeTipsUI as TimeSelected, with Tips set to "dekaron". The choice listeners write the
 * shared fields ischoose and mTimeSelected, and the start listener reads them when tapped, so it
 * sends whichever value was picked last.
 */
package cn.obbevel.app.ui.leftui;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbevel.app.ui.trainingrelease.ReleaseTimeTipsUI;
import cn.obbevel.main.R;

public class DekaronUI {
	private Context context;
	private LayoutInflater inflater;
	private Button btntop, btncenter, btnbottom;
	private Button startbtn;
	private boolean ischoose = true;
	/**
	 * Defaults to 5, matching the top button, so tapping start before any choice sends 5.
	 */
	private int mTimeSelected = 5;

	public DekaronUI(Context con) {
		this.context = con;

		inflater = LayoutInflater.from(context);

	}

	public View getViews() {
		View view = inflater.inflate(R.layout.training_dirbble_start, null);

		btntop = (Button) view.findViewById(R.id.training_btn1);
		btncenter = (Button) view.findViewById(R.id.training_btn2);
		btnbottom = (Button) view.findViewById(R.id.training_btn3);
		startbtn = (Button) view.findViewById(R.id.startdirrble);
		TextView info = (TextView) view.findViewById(R.id.topinfo);
		info.setText(context.getResources().getString(
				R.string.challengeinfo_unit));

		// setTextSize(float) takes scaled pixels, so 42 follows the user's font-size setting.
		btntop.setTextSize(42);
		btncenter.setTextSize(42);
		btnbottom.setTextSize(42);

		textSetBold(btntop);
		textSetBold(btncenter);
		textSetBold(btnbottom);

		btntop.setText(context.getResources().getString(R.string.wintime5));
		btncenter.setText(context.getResources().getString(R.string.wintime3));
		btnbottom.setText(context.getResources().getString(R.string.wintime1));
		startbtn.setText(context.getResources().getString(R.string.nextstep));

		// This panel does not use the layout's native_layout section, so it is removed from layout
		// with GONE.
		RelativeLayout native_layout = (RelativeLayout) view
				.findViewById(R.id.native_layout);
		native_layout.setVisibility(View.GONE);

		btntop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ischoose = true;
				mTimeSelected = 5;
				setChooseBtnBg(btntop);
				setUnChooseBtnBg(btncenter, btnbottom);
			}
		});

		btncenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ischoose = true;
				mTimeSelected = 3;
				setChooseBtnBg(btncenter);
				setUnChooseBtnBg(btntop, btnbottom);
			}
		});

		btnbottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ischoose = true;
				mTimeSelected = 1;
				setChooseBtnBg(btnbottom);
				setUnChooseBtnBg(btncenter, btntop);
			}
		});

		startbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ischoose) {
					Intent intent = new Intent(context,
							ReleaseTimeTipsUI.class);
					intent.putExtra("Tips", "dekaron");
					intent.putExtra("TimeSelected", mTimeSelected);
					context.startActivity(intent);
				} else {
					Toast.makeText(context,
							context.getResources().getString(R.string.challengeinfo),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return view;
	}

	/**
	 * Fake bold makes the paint draw a thicker stroke instead of loading a bold typeface, so it
	 * works with whatever font the button already uses.
	 */
	private void textSetBold(Button text) {
		TextPaint tp = text.getPaint();
		tp.setFakeBoldText(true);
	}

	/**
	 * Gives one button the selected look: the dribble_selected background and black text.
	 * setUnChooseBtnBg gives the unselected look, so each choice listener passes it exactly the
	 * two buttons it did not pick.
	 */
	private void setChooseBtnBg(TextView btn) {
		btn.setBackgroundResource(R.drawable.dribble_selected);
		btn.setTextColor(context.getResources().getColor(R.color.black));
	}

	private void setUnChooseBtnBg(TextView firstUnchosen, TextView secondUnchosen) {
		firstUnchosen.setBackgroundResource(R.drawable.dribble_selectun);
		firstUnchosen.setTextColor(context.getResources().getColor(R.color.white));
		secondUnchosen.setBackgroundResource(R.drawable.dribble_selectun);
		secondUnchosen.setTextColor(context.getResources().getColor(R.color.white));

		Intent intent = new Intent(context, ReleaseTimeTipsUI.class);
		intent.putExtra("Tips", "dekaron");
		intent.putExtra("TimeSelected", mTimeSelected);
		context.startActivity(intent);
	}
}
