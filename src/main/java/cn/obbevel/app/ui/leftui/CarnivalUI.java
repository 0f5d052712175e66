/*
 * Builds a shooting-contest panel with nine height buttons. Tapping one saves its number as the
 * "height" preference and opens ShootBallStartUI in carnival mode with the fixed attempt count.
 */
package cn.obbevel.app.ui.leftui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obbevel.app.ui.trainingshoot.ShootBallStartUI;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;

import java.util.ArrayList;

public class CarnivalUI {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * This is never reassigned, so the same value appears in the title, e.g. "(5次)", and is passed
	 * as the attempt_count extra.
	 */
	private int mAttemptCount = 5;

	public CarnivalUI(Context con) {
		this.context = con;

		inflater = LayoutInflater.from(context);

	}

	public View getViews() {
		View view = inflater.inflate(R.layout.carnival_ui, null);
		TextView text_title = (TextView) view.findViewById(R.id.carnival_title);
		text_title.setText("投篮比赛(" + mAttemptCount + "次)");
		ArrayList<Button> btns = new ArrayList<Button>();
		btns.add((Button) view.findViewById(R.id.training_btn155));
		btns.add((Button) view.findViewById(R.id.training_btn160));
		btns.add((Button) view.findViewById(R.id.training_btn165));
		btns.add((Button) view.findViewById(R.id.training_btn170));
		btns.add((Button) view.findViewById(R.id.training_btn175));
		btns.add((Button) view.findViewById(R.id.training_btn180));
		btns.add((Button) view.findViewById(R.id.training_btn185));
		btns.add((Button) view.findViewById(R.id.training_btn190));
		btns.add((Button) view.findViewById(R.id.training_btn195));
		for (Button btn : btns) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Button btnView = (Button) v;
					// The label is parsed with Integer.valueOf and turned back into a string, so
					// "170" is stored as "170". A non-numeric label would throw
					// NumberFormatException before the activity starts.
					Common.setPreference(
							"height",
							String.valueOf(Integer.valueOf(btnView.getText()
									.toString())));

					Intent intent = new Intent(context, ShootBallStartUI.class);
					intent.putExtra("shoot_sell", "carnival");
					intent.putExtra("attempt_count", mAttemptCount);
					context.startActivity(intent);
				}
			});
		}

		return view;
	}

}
