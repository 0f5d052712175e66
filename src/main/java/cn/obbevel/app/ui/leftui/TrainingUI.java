/*
 * Shows a three-item 3D image carousel for choosing a training mode and keeps the chosen index in
 * pos. That index selects both the header drawable from topids and the activity opened by the
 * start button. The carousel's switch callback and the left and right buttons each update pos, and
 * the start button reads it to pick dribble, shoot or release training.
 */
package cn.obbevel.app.ui.leftui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbevel.app.ui.trainingdribble.DribbleChooseUI;
import cn.obbevel.app.ui.trainingrelease.ReleaseTimeTipsUI;
import cn.obbevel.app.ui.trainingshoot.ShootBallStartUI;
import cn.obbevel.main.R;
import cn.obbevel.widgets.Image3DSwitchView;

public class TrainingUI implements android.view.View.OnClickListener {
	private Context context;
	private Image3DSwitchView imageswitch;
	private ImageView topimg;
	private LayoutInflater inflater;
	/**
	 * Index 0 to 2 into topids; it starts at 1, matching the first carousel image set in getViews.
	 */
	private int pos = 1;
	private int[] topids = { R.drawable.train_top_item1,
			R.drawable.train_top_item2, R.drawable.train_top_item3 };

	public TrainingUI(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public View getViews() {
		View view = this.inflater.inflate(R.layout.training_ui, null);
		Button startbtn = (Button) view.findViewById(R.id.train_start);
		TextView leftbtn = (TextView) view.findViewById(R.id.train_leftbtn);
		TextView rightbtn = (TextView) view.findViewById(R.id.train_rightbtn);

		this.imageswitch = (Image3DSwitchView) view
				.findViewById(R.id.imageswitch);
		this.topimg = (ImageView) view.findViewById(R.id.train_top_img);
		startbtn.setOnClickListener(this);
		leftbtn.setOnClickListener(this);
		rightbtn.setOnClickListener(this);

		imageswitch.setCurrentImage(pos);
		imageswitch.setOnImageSwitchListener(new Image3DSwitchView.OnImageSwitchListener() {

			@Override
			public void onImageSwitch(int switchedImage) {
				// The reported image number is reduced modulo 3, so image 4, for example, maps to
				// pos 1.
				pos = switchedImage % 3;
				topimg.setBackgroundResource(topids[pos]);

			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_leftbtn:
			// Left steps pos as (pos + 1) mod 3, so 2 becomes 0, before the carousel scrolls to
			// its previous image.
			if (pos == 0) {
				pos = 1;
			} else if (pos == 1) {
				pos = 2;
			} else if (pos == 2) {
				pos = 0;
			}
			this.topimg.setBackgroundResource(topids[pos]);
			this.imageswitch.scrollToPrevious();
			break;
		case R.id.train_rightbtn:
			// Right steps pos as (pos + 2) mod 3, so 0 becomes 2, before the carousel scrolls to
			// its next image.
			if (pos == 0) {
				pos = 2;
			} else if (pos == 1) {
				pos = 0;
			} else if (pos == 2) {
				pos = 1;
			}

			this.topimg.setBackgroundResource(topids[pos]);
			this.imageswitch.scrollToNext();
			break;
		case R.id.train_start:
			Intent intent = new Intent();
			// Each mode starts its own activity with its own extra: ballaction, shoot_sell or
			// Tips.
			switch (pos) {
			case 0:
				intent.setClass(context, DribbleChooseUI.class);
				intent.putExtra("ballaction", "dribble");
				break;
			case 1:
				intent.setClass(context, ShootBallStartUI.class);
				intent.putExtra("shoot_sell", "shoot");
				break;
			case 2:
				intent.setClass(context, ReleaseTimeTipsUI.class);
				intent.putExtra("Tips", "sell");
				break;

			}
			this.context.startActivity(intent);
			break;
		}

	}
}
