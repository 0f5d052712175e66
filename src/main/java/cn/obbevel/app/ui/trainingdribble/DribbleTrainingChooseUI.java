/*
 * Lets the user pick one of five dribble drills and opens DribbleTrainUI with the chosen index, 0
 * to 4, under the extra "Dribble_Train". Tapping a drill stores its index in ITEM and opens the
 * training screen at once, keeping this chooser open underneath. The start button sends the last
 * stored index and closes the chooser.
 */
package cn.obbevel.app.ui.trainingdribble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.main.R;

public class DribbleTrainingChooseUI extends BaseActivity implements
		View.OnClickListener {

	private TextView title, leftbtn, right, left, front, behind, cross,
			startbtn;
	/**
	 * Index of the last drill tapped, in the order dribbletitem1 to dribbletitem5; it stays 0
	 * until a drill is tapped, so pressing start first opens drill 0.
	 */
	private int ITEM = 0;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.dribble_training_ui);
		initViews();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		left = (TextView) findViewById(R.id.dribbletitem1);
		right = (TextView) findViewById(R.id.dribbletitem2);
		front = (TextView) findViewById(R.id.dribbletitem3);
		behind = (TextView) findViewById(R.id.dribbletitem4);
		cross = (TextView) findViewById(R.id.dribbletitem5);
		startbtn = (TextView) findViewById(R.id.startdribbleT);

		title.setText(getResources().getString(R.string.dribbletraining));
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		leftbtn.setOnClickListener(this);

		// 左右手拍球
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		// 前/后转身拍球
		front.setOnClickListener(this);
		behind.setOnClickListener(this);
		// 胯下转拍球
		cross.setOnClickListener(this);
		startbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dribbletitem1:
			ITEM = 0;
			setGIF();
			break;
		case R.id.dribbletitem2:
			ITEM = 1;
			setGIF();
			break;
		case R.id.dribbletitem3:
			ITEM = 2;
			setGIF();
			break;
		case R.id.dribbletitem4:
			ITEM = 3;
			setGIF();
			break;
		case R.id.dribbletitem5:
			ITEM = 4;
			setGIF();
			break;
		// Unlike setGIF, this path also finishes the chooser, so going back from the training
		// screen does not return here.
		case R.id.startdribbleT:
			Intent intent = new Intent(DribbleTrainingChooseUI.this,
					DribbleTrainUI.class);
			intent.putExtra("Dribble_Train", ITEM);
			startActivity(intent);
			finish();
			break;
		case R.id.ntt_left:
			finish();
			break;
		default:
			break;
		}
	}

	// 跳转到GIF演示 界面
	private void setGIF() {
		// Reads ITEM, so every caller sets it first.
		Intent intent = new Intent(DribbleTrainingChooseUI.this,
				DribbleTrainUI.class);
		intent.putExtra("Dribble_Train", ITEM);
		startActivity(intent);
	}
}
