/*
 * Shows one to three scroll wheels for picking a single profile value, with the mode taken from
 * the integer "SETTING" extra (0–5). onCreate loads the first wheel's items from a string array
 * for that mode and sets the labels and title. Only mode 2, a date, shows all three wheels; it
 * registers this activity as the change listener on the year and month wheels so the day wheel is
 * rebuilt whenever either changes. Confirm reads the selected entries, saves them through
 * Common.setPreference under a key for each mode and finishes. Cancel finishes without saving.
 */
package cn.obbevel.app.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.DateUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.wheel.adapter.ArrayWheelAdapter;
import cn.obbevel.widgets.wheel.view.OnWheelChangedListener;
import cn.obbevel.widgets.wheel.view.WheelView;

public class SettingWindow extends Activity implements OnWheelChangedListener {
	private WheelView wv1;
	private WheelView wv2;
	private WheelView wv3;
	private TextView wvtv1;
	private TextView wvtv2;
	private TextView wvtv3;
	private String[] num1;
	private String[] num2;
	/**
	 * Items of the day wheel; onChanged replaces them with the list for the chosen year and month,
	 * so confirm reads the day from here rather than from days.
	 */
	private String[] num3;
	/**
	 * Full day list from resources, kept as the source that each onChanged call passes to
	 * DateUtils.getDaysOfMonth.
	 */
	private String[] days;
	private Button confirm;
	private Button concel;
	/**
	 * onCreate, initWV1 and the confirm handler all branch on this mode, so a new mode needs a
	 * case in each of them.
	 */
	private int flag;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingwindow);
		title = (TextView) findViewById(R.id.settinttitle);
		confirm = (Button) findViewById(R.id.btnConfirm);
		concel = (Button) findViewById(R.id.btnCancel);
		wv1 = (WheelView) findViewById(R.id.wv1);
		wv2 = (WheelView) findViewById(R.id.wv2);
		wv3 = (WheelView) findViewById(R.id.wv3);
		wvtv1 = (TextView) findViewById(R.id.wvtv1);
		wvtv2 = (TextView) findViewById(R.id.wvtv2);
		wvtv3 = (TextView) findViewById(R.id.wvtv3);
		
		// A missing extra yields 0, the first mode.
		flag = getIntent().getIntExtra("SETTING", 0);
		switch (flag) {
		case 0:
			num1 = getResources().getStringArray(R.array.shengao);
			wvtv1.setText(getString(R.string.cm));
			title.setText("选择身高");
			break;
		case 1:
			num1 = getResources().getStringArray(R.array.tizhong);
			wvtv1.setText(getString(R.string.kg));
			title.setText("选择体重");
			break;
		case 2:
			num1 = getResources().getStringArray(R.array.yeararr);
			title.setText("选择出手日期");
			wvtv1.setText("年");
			wvtv2.setText("月");
			wvtv3.setText("日");
			break;
		case 3:
			num1 = getResources().getStringArray(R.array.positionarr);
			title.setText("选择场上位置");
			wvtv1.setVisibility(View.GONE);
			break;
		case 4:
			num1 = getResources().getStringArray(R.array.arr_sex);
			title.setText("选择性别");
			wvtv1.setVisibility(View.GONE);
			break;
		case 5:
			num1 = getResources().getStringArray(R.array.arr_hand);
			title.setText("选择主用手");
			wvtv1.setVisibility(View.GONE);
			break;
		}

		/**
		 * 出手日期专用
		 */
		if (flag == 2) {
			wv2.setVisibility(View.VISIBLE);
			wv3.setVisibility(View.VISIBLE);
			wvtv2.setVisibility(View.VISIBLE);
			wvtv3.setVisibility(View.VISIBLE);
			
			num2 = getResources().getStringArray(R.array.montharr);
			days = getResources().getStringArray(R.array.dayarr);
			// num3 starts as the full day list so that initWV3 has items before any change event;
			// it shares this array with days until onChanged replaces it.
			num3 = days;
			// Only the year and month wheels are listened to, since only they decide how many days
			// are listed.
			wv1.addChangingListener(this);
			wv2.addChangingListener(this);
			
			initWV1();
			initWV2();
			// initWV3 must run after num3 is assigned above, because it binds whatever array num3
			// holds at that moment.
			initWV3();
		}else{
			wv2.setVisibility(View.GONE);
			wv3.setVisibility(View.GONE);
			wvtv2.setVisibility(View.GONE);
			wvtv3.setVisibility(View.GONE);
			initWV1();
		}

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 0:
					Common.setPreference("height", num1[wv1.getCurrentItem()]);
					break;
				case 1:
					Common.setPreference("weight", num1[wv1.getCurrentItem()]);
					break;
				case 2:
					String separator = "-";
					// Joins the three selected entries with hyphens; for example, entries "1990",
					// "07" and "15" give "1990-07-15".
					String birth = num1[wv1.getCurrentItem()] + separator + num2[wv2.getCurrentItem()] + separator + num3[wv3.getCurrentItem()];
					Common.setPreference("birth", birth);
					break;
				case 3:
					Common.setPreference("arear", num1[wv1.getCurrentItem()]);
					break;
				case 4:
					Common.setPreference("mysex", num1[wv1.getCurrentItem()]);
					break;
				case 5:
					Common.setPreference("hand", num1[wv1.getCurrentItem()]);
					break;
				}
				// Every mode closes the window after saving.
				finish();
			}
		});

		concel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Rebuilds the day wheel from the selected year entry and month; getCurrentItem() + 1 turns
	 * the 0-based month index into 1–12, so index 1 passes 2. The returned array becomes num3, so
	 * the confirm handler indexes the same list the wheel shows.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wv1 || wheel == wv2) {
			String yearStr = num1[wv1.getCurrentItem()];
			num3 = DateUtils.getDaysOfMonth(yearStr,
					wv2.getCurrentItem() + 1, days);
			wv3.setViewAdapter(new ArrayWheelAdapter<String>(this, num3));
		}
	}

	/**
	 * Binds num1 to the first wheel and sets a starting index for modes 0–3; modes 4 and 5 keep
	 * the wheel's own starting item. The wheel is not cyclic, so scrolling stops at both ends.
	 */
	private void initWV1() {
		wv1.setViewAdapter(new ArrayWheelAdapter<String>(this, num1));
		switch (flag) {
		case 0:
			wv1.setCurrentItem(95);
			break;
		case 1:
			wv1.setCurrentItem(40);
			break;
		case 2:
			wv1.setCurrentItem(28);
			break;
		case 3:
			wv1.setCurrentItem(2);
			break;
		}
		wv1.setCyclic(false);
		wv1.setVisibleItems(5);
		wv1.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * The month wheel starts at index 6 and wraps around, unlike the first wheel.
	 */
	private void initWV2() {
		wv2.setViewAdapter(new ArrayWheelAdapter<String>(this, num2));
		wv2.setCurrentItem(6);
		wv2.setCyclic(true);
		wv2.setVisibleItems(5);
		wv2.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * The day wheel starts at index 6 and wraps around, using num3 as it is when this runs.
	 */
	private void initWV3() {
		wv3.setViewAdapter(new ArrayWheelAdapter<String>(this, num3));
		wv3.setCurrentItem(6);
		wv3.setCyclic(true);
		wv3.setVisibleItems(5);
		wv3.setInterpolator(new AnticipateOvershootInterpolator());
	}
}
