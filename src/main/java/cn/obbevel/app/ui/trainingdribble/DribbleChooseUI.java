/*
 * Lets the user pick one of three options before dribble training or a timed challenge, with the
 * mode chosen by the "ballaction" string extra. initViews labels the option and start buttons for
 * the mode and sets a default in the static Common.DIRRBLETYPE or Common.DEKARONTYPE. Each option
 * click overwrites both static values and highlights the chosen button. Through setUnChooseBtnBg,
 * the click also opens the next screen straight away, the same screen the start button opens.
 * onResume and onPause report the page start and end to MobclickAgent under pageName.
 */
package cn.obbevel.app.ui.trainingdribble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.ui.dekaron.DekaronCountDownUI;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;

import com.umeng.analytics.MobclickAgent;

public class DribbleChooseUI extends BaseActivity implements OnClickListener {
	private Button btntop, btncenter, btnbottom, startbtn;
	private TextView title,leftbtn;
	private TextView topinfo;// 提示文字
	/**
	 * Holds the mode from the ballaction extra: "dribble" selects training, and any other value
	 * selects challenge.
	 */
	private String flag;
	private Context mContext;
	private String pageName = "DribbleChooseUI";
	/**
	 * Gates the start button; it starts true and every option click sets it true again.
	 */
	private boolean ischoose = true;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.training_dirbble_start);
		mContext = this;
		initViews();
	}

	public void onResume() {
		super.onResume();
		// onPageStart here is paired with onPageEnd in onPause under the same pageName.
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(mContext);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(mContext);
	}

	private void initViews() {
		topinfo = (TextView) findViewById(R.id.topinfo);

		btntop = (Button) findViewById(R.id.training_btn1);
		btncenter = (Button) findViewById(R.id.training_btn2);
		btnbottom = (Button) findViewById(R.id.training_btn3);
		startbtn = (Button) findViewById(R.id.startdirrble);

		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		title.setText(getResources().getString(R.string.dribbletraining));
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		leftbtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// getStringExtra returns null when the extra is absent, so callers must pass ballaction
		// before the equals calls below run.
		flag = getIntent().getStringExtra("ballaction");

		if (flag.equals("dribble")) {// 运球
			// This default equals the value the centre button sets, as does "3" in the challenge
			// branch.
			Common.DIRRBLETYPE = "1";
			topinfo.setText(getResources().getString(R.string.choosedirbble));
			btntop.setText(getResources().getString(R.string.zhushou));
			btncenter.setText(getResources().getString(R.string.fushou));
			btnbottom.setText(getResources().getString(R.string.jiaoti));
			startbtn.setText(getResources()
					.getString(R.string.startdirbbleonemin));
			// The drills and test entries are shown only in dribble mode, but their click
			// listeners are attached in both modes.
			findViewById(R.id.dribble_drills).setVisibility(View.VISIBLE);
			findViewById(R.id.dribble_test).setVisibility(View.VISIBLE);
		} else {// 挑战
			Common.DEKARONTYPE = "3";
			btnbottom.setVisibility(View.VISIBLE);
			topinfo.setText(getResources().getString(R.string.challengeinfo));
			btntop.setText(getResources().getString(R.string.wintime5s));
			btncenter.setText(getResources().getString(R.string.wintime3s));
			btnbottom.setText(getResources().getString(R.string.wintime1s));
			startbtn.setText(getResources().getString(R.string.nextstep));
		}

		btntop.setOnClickListener(this);
		btncenter.setOnClickListener(this);
		btnbottom.setOnClickListener(this);
		startbtn.setOnClickListener(this);
		findViewById(R.id.dribble_drills).setOnClickListener(this);
		findViewById(R.id.dribble_test).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntt_left:
			finish();
			break;
		case R.id.dribble_drills:
			startActivity(new Intent(this, DribbleTrainingChooseUI.class));
			break;
		case R.id.dribble_test:
			startActivity(new Intent(this, DribbleTestUI.class));
			break;
		// Every option sets both statics whatever the mode, so the next screen sees the most
		// recent click: top gives 0 and 5, centre gives 1 and 3, bottom gives 2 and 1.
		case R.id.training_btn1:
			Common.DIRRBLETYPE = "0";
			
			Common.DEKARONTYPE = "5";
			ischoose = true;
			setChooseBtnBg(btntop);
			setUnChooseBtnBg(btncenter,btnbottom);
			break;
		case R.id.training_btn2:
			Common.DIRRBLETYPE = "1";
			
			Common.DEKARONTYPE = "3";
			ischoose = true;
			setChooseBtnBg(btncenter);
			setUnChooseBtnBg(btntop,btnbottom);
			break;
		case R.id.training_btn3:
			Common.DIRRBLETYPE = "2";
			
			Common.DEKARONTYPE = "1";
			ischoose = true;
			setChooseBtnBg(btnbottom);
			setUnChooseBtnBg(btncenter,btntop);
			break;
		case R.id.startdirrble:
			if (!ischoose) {
				Toast.makeText(
						this,
						getResources().getString(R.string.dribblenochoose),
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			// Dribble mode closes this screen after it launches training; challenge mode leaves
			// this screen on the back stack.
			if (flag.equals("dribble")) {
				intent.setClass(this, DribbleTrainUI.class);
				startActivity(intent);
				finish();
			} else {
				intent.setClass(this, DekaronCountDownUI.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Marks a button as selected with the selected background and black text.
	 */
	private void setChooseBtnBg(TextView btn) {
		btn.setBackgroundResource(R.drawable.dribble_selected);
		btn.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Resets the other two buttons to the unselected background with white text, then launches the
	 * next screen exactly as the start button does.
	 */
	private void setUnChooseBtnBg(TextView firstBtn,TextView secondBtn) {
		firstBtn.setBackgroundResource(R.drawable.dribble_selectun);
		firstBtn.setTextColor(getResources().getColor(R.color.white));
		secondBtn.setBackgroundResource(R.drawable.dribble_selectun);
		secondBtn.setTextColor(getResources().getColor(R.color.white));
		//模拟点击
		Intent intent = new Intent();
		if (flag.equals("dribble")) {
			intent.setClass(this, DribbleTrainUI.class);
			startActivity(intent);
			finish();
		} else {
			intent.setClass(this, DekaronCountDownUI.class);
			startActivity(intent);
		}
	}
}
