package cn.obbevel.app.ui.competiton;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;

import com.bellaza.basketball.stats.basictraining.ShotStats;

/**
 * Result screen shared by two flows; the "CompetitionStart" extra picks which text is shown. Both
 * buttons and Back only close it.
 */
public class CompetitonResult extends BaseActivity {

	private TextView title, leftbtn;
	private TextView succtv, infotv;
	private Button comfir;
	private String flag;
	private int point = 0;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.competition_result);
		initViews();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);

		leftbtn.setBackgroundResource(R.drawable.backbtnbg);

		succtv = (TextView) findViewById(R.id.com_result_tv);
		infotv = (TextView) findViewById(R.id.com_result_info);
		comfir = (Button) findViewById(R.id.com_result_btn);

		flag = getIntent().getStringExtra("CompetitionStart");
		// The session's angles, backspins and spin axes, each joined by "_"; absent when the
		// session was quit before its first shot.
		String[] shootballData = getIntent().getStringArrayExtra("shootballData");
		double[][] shots = new double[3][0];
		for (int i = 0; shootballData != null && i < 3; i++) {
			String[] values = shootballData[i].split("_");
			shots[i] = new double[values.length];
			for (int j = 0; j < values.length; j++)
				shots[i][j] = Double.valueOf(values[j]);
		}
		ShotStats stats = new ShotStats(shots);
		if (shootballData != null)
			point = (int) Math.round((stats.getAngleSteadinessScore() + stats.getRevSteadinessScore()
					+ stats.getSpinAxisSteadinessScore()) / 3);
		// The block runs only when Common.hasContent returns true, since flag is dereferenced
		// inside. Otherwise title and info keep their layout defaults.
		if(Common.hasContent(flag)){
		// "startcompe" shows the session's shot count; any other value shows the stability
		// score in point.
		if (flag.equals("startcompe")) {
			succtv.setVisibility(View.GONE);
			title.setText(R.string.competitonresult);
			infotv.setText("投球：" + shots[0].length + "次");
		} else {
			title.setText(R.string.fingerresult);
			infotv.setText("您的投篮稳定度是：" + point + "分");
		}
		}

		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		comfir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is consumed here (returns true), so the superclass never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
