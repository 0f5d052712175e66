/*
 * Runs a shot-training screen fed by the bound basketball service. Each verified shot with an
 * angle of at least 33 is stored in jiaodu, houxuan and xuanzhuan. MyHandler then runs
 * updateShotDataTile, which speaks a verdict, appends the values to history strings, colours the
 * three readouts and refreshes the three-page gallery. mAttemptCount drops by one per accepted
 * shot; at zero, ShootBallEndUI opens after 3 seconds with the histories and elapsed time. Two
 * timer threads tick while isstart is true and stop after 60 idle seconds. onDestroy adds the
 * session counts and duration to the daily database rows.
 */
package cn.obbevel.app.ui.trainingshoot;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BleProfileServiceReadyFuncActivity;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CustomDialog;
import cn.obbevel.widgets.SectorView;
import cn.obbevel.widgets.WiperSwitch;

import com.baidu.android.common.logging.Log;
import com.bellaza.basketball.services.basketball.BasketballService;
import com.bellaza.basketball.services.basketball.NativeSupport;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;
import com.bellaza.basketball.stats.basictraining.ShotDataStandard;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * mHandler, mTTSService and the service callbacks used below are not declared here, so they come
 * from the base activity.
 */
public class ShootBallUI extends BleProfileServiceReadyFuncActivity {
	private String pageName = "ShootBallUI";
	private WiperSwitch wiperSwitch;
	/**
	 * Hold the last accepted shot, truncated to int: launch angle, backspin rev count and
	 * spin-axis angle, in that order.
	 */
	protected int jiaodu; //角度
	protected int houxuan = 0; //后旋
	protected int xuanzhuan = 0; //旋转偏角
	private TextView topL, topC, topR;//{角度,后旋,旋转}
	private TextView pointL, pointC, pointR;//滑动点
	private TextView arrtv, arrowL, arrowR; //角度、后旋、旋转说明

	private TextView cirnum1, cirnum2, cirnum3, cirnum4; //跑点

	private TextView surplus; //剩余投篮次数
	private FrameLayout layout;//弧线layout
	private TextView leftbtn, title;
	private Gallery gallery;
	private BallDB DB;
	private Context mContext;

	private int mLevelId;

	/**
	 * Spoken wording per ranking, read at index ranking minus one in speakStandards.
	 */
	private String[] mStandardsToSpeak;

	/**
	 * Selected gallery page: 0 angle, 1 backspin, 2 spin axis.
	 */
	private int point = 0;

	private CustomDialog dialog;
	private CustomDialog promptdialog;
	private boolean dialogisshow;

	/**
	 * mAttemptCount counts down as shots are accepted, while mAttemptCountSet keeps the starting
	 * value for the end screen.
	 */
	private int mAttemptCount = 20;
	private int mAttemptCountSet = 20;
	private String mType = "训练";

	private String flag;

	/**
	 * shootballs rises for every verified shot, even those under 33 degrees; dribbles and mScored
	 * are never changed in this class, so they add their initial zero to the totals.
	 */
	private int shootballs = 0;
	private int dribbles = 0;
	private int mScored = 0;

	/**
	 * Eight frames of the spinning ball, looped by viewSetAnim.
	 */
	int[] anims = { R.drawable.newball1, R.drawable.newball2,
			R.drawable.newball3, R.drawable.newball4, R.drawable.newball5,
			R.drawable.newball6, R.drawable.newball7, R.drawable.newball8 };

	/**
	 * Created with the activity on the main thread, so its messages run on the UI thread.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Seconds counted by setTimes while isstart is true; saved as the shot duration and sent to
	 * the end screen as "whenlong".
	 */
	private int elapsedSeconds = 0;

	/**
	 * Read and written by the main thread and both timer threads; setting it false ends both
	 * loops.
	 */
	private boolean isstart = false;
	private int oneMinute = 0;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.training_shootballing_ui);

		mContext = this;

		NativeSupport.detectShotAndPassOnly();
		NativeSupport.detectShotOnly();

		// initViews also creates DB and starts the timers, which onDestroy relies on.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Adds this session's shot count to shotshot and totalshot, and its seconds to shotdur and
		// totaldur, in today's row for the current user; if no such row exists the update changes
		// nothing. It must run before Common.closeDB below.
		DB.execToday("update todaygrand set shotshot = shotshot + "
				+ shootballs + ",shotdur = shotdur+" + elapsedSeconds
				+ ",totalshot = totalshot+" + shootballs + ",totaldur = totaldur+" + elapsedSeconds + " where uid='"+Common.ID+"' and savedate = '"+Common.getDateStr()+"'");
		insertTotal();
		Common.closeDB(DB);
	}

	/**
	 * Merges session counts into today's balltotal row, or inserts one when none exists. Columns
	 * 4, 5 and 7 are read by position from select * and parsed with Integer.valueOf, so a
	 * non-numeric value throws. Example: stored 12 shots plus 8 this session writes 20, and
	 * isupload is reset to 'false'.
	 */
	private void insertTotal() {
		Cursor onecur = DB.selectSQL("select * from balltotal where uid = '"
				+ Common.ID + "' and savedate = '" + Common.getDateStr() + "'");
		if (onecur.getCount() > 0) {

			onecur.moveToFirst();
			int tableSnum = Integer.valueOf(onecur.getString(4)).intValue()
					+ shootballs;// 当日投篮次数
			int tableDnum = Integer.valueOf(onecur.getString(5)).intValue()
					+ dribbles;// 当日运球次数
			String tablePnum = onecur.getString(7);// 当日命中数
			// A hit count with no content counts as zero, so a blank column 7 doesn't make parsing
			// throw.
			if (!Common.hasContent(tablePnum)) {
				tablePnum = "0";
			}
			int tableputin = Integer.valueOf(tablePnum).intValue() + mScored;
			DB.ExecSQL("update balltotal set shootballnum ='" + tableSnum
					+ "', dirrblenum = '" + tableDnum + "',endtime = '"
					+ Common.getDateTime() + "',putinnum = '" + tableputin
					+ "',isupload='false' where id = '" + onecur.getString(0)
					+ "'");
		} else {
			DB.insertTotalNums(String.valueOf(shootballs),
					String.valueOf(dribbles), String.valueOf(mScored));
		}
		Common.closeCursor(onecur);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName); // 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * Order matters: the views must be found before setTValues writes to arrtv and the dots, and
	 * DB must exist before onDestroy can run.
	 */
	private void initViews() {
		wiperSwitch = (WiperSwitch) findViewById(R.id.wiperbtn);
		surplus = (TextView) findViewById(R.id.num_surplus);

		layout = (FrameLayout) findViewById(R.id.dash_layout);
		surplus = (TextView) findViewById(R.id.num_surplus);
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		// Placeholder until the first accepted shot replaces it with the angle level text.
		mLevelId = R.string.level_name;

		topL = (TextView) findViewById(R.id.jiaodu);
		topC = (TextView) findViewById(R.id.houxuan);
		topR = (TextView) findViewById(R.id.xuanzhuanpj);
		pointL = (TextView) findViewById(R.id.point_left);
		pointC = (TextView) findViewById(R.id.point_center);
		pointR = (TextView) findViewById(R.id.point_right);
		arrowL = (TextView) findViewById(R.id.train_btnl);
		arrtv = (TextView) findViewById(R.id.train_btnc);
		arrowR = (TextView) findViewById(R.id.train_btnr);

		cirnum1 = (TextView) findViewById(R.id.dssh_tvnum1);
		cirnum2 = (TextView) findViewById(R.id.dssh_tvnum2);
		cirnum3 = (TextView) findViewById(R.id.dssh_tvnum3);
		cirnum4 = (TextView) findViewById(R.id.dssh_tvnum4);
		// Writes a shared global mode flag in Common, visible to other screens.
		Common.TYPE = Common.TYPE_SHOT;
		mStandardsToSpeak = getResources().getStringArray(
				R.array.standardstospeakarry);
		title.setText(getResources().getString(R.string.shootballtrainint));
		// 滑动
		gallery = (Gallery) findViewById(R.id.gallery);
		adapter = new galleryAdapter();
		gallery.setAdapter(adapter);
		setTValues();

		DB = new BallDB(getApplicationContext());

		leftbtn.setBackgroundResource(R.drawable.backbtnbg);

		mDataPath = "ShotTraining/";
		mLogSuffix = "ShootTrng";
		mLogData = true;
		title.setOnClickListener(mSendTestDataListener);

		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// Switching on asks to quit only while attempts remain; at zero the end screen is already
		// on its way.
		wiperSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				if (checkState && mAttemptCount != 0) {
					showDialog();
				}
			}
		});

		// Left arrow steps back through pages 0, 2, 1, 0; the right arrow below steps 0, 1, 2, 0.
		// setTValues then moves the gallery to match.
		arrowL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (point == 1) {
					point = 0;
				} else if (point == 0) {
					point = 2;
				} else if (point == 2) {
					point = 1;
				}
				setTValues();
			}
		});
		arrowR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (point == 1) {
					point = 2;
				} else if (point == 0) {
					point = 1;
				} else if (point == 2) {
					point = 0;
				}
				setTValues();
			}
		});

		Intent intent = getIntent();
		// "shoot" keeps the practice defaults of 20 attempts; "carnival" switches to match mode
		// with attempt_count, defaulting to 5. Any other or missing value also keeps the defaults.
		flag = intent.getStringExtra("Type");
		if (flag != null) {
			if (flag.equals("shoot")) {
				mType = "训练";
				title.setText(getResources().getString(
						R.string.shootballtrainint));
			} else if (flag.equals("carnival")) {
				mType = "比赛";
				mAttemptCount = intent.getIntExtra("attempt_count", 5);
				mAttemptCountSet = mAttemptCount;
				title.setText(R.string.carnival_title);
			}
		}

		surplus.setText(String.format(
				getResources().getString(R.string.canceltraining),
				mAttemptCount));
		// The 800 ms delay lets the screen settle before the spoken start prompt and whistle.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mTTSService.ttsPlay("直接投篮自动开始统计！");
				playWhistle();
			}
		}, 800);
		// A swipe sets point from the position, so the arrows and the gallery share one page
		// index.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				point = position;
				setTValues();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The tip dialog shows on every visit until the user ticks its box and confirms.
		dialogisshow = Common.getPreference("dialogisshow");
		if (!dialogisshow) {
			showPromptDialog();
		}
		// Starts the timers at once, so elapsed time counts from opening, not from the first shot.
		threadStart();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) and opens the quit prompt; every other key goes to the
		// base class.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Builds a new dialog on each call. Confirm finishes the activity, which still runs
	 * onDestroy's database writes; cancel turns the switch back off.
	 */
	private void showDialog() {
		dialog = new CustomDialog(this, getString(R.string.trainingtoast),
				"现在退出数据无法保存!\n\n您确定要退出吗？", false);
		dialog.setShiBtn(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});

		dialog.setFouBtn(new View.OnClickListener() {
			public void onClick(View v) {
				wiperSwitch.setChecked(false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The checkbox state goes into dialogisshow, but only a true value is saved, so unticking
	 * never writes false.
	 */
	private void showPromptDialog() {
		promptdialog = new CustomDialog(this, getString(R.string.trainingtoast),
				getString(R.string.shotdialoginfo), true);

		promptdialog.setBoxBtn(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				dialogisshow = isChecked;
			}
		});
		promptdialog.setShiBtn(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialogisshow)
					Common.setPreference("dialogisshow", dialogisshow);
				promptdialog.dismiss();
			}
		});

		promptdialog.setFouBtn(new View.OnClickListener() {
			public void onClick(View v) {
				promptdialog.dismiss();
			}
		});
		promptdialog.show();
	}

	// 设置球的动画用于每一次切换
	private View viewSetAnim(int time, int pj, boolean isxuanzhuan) {

		// Returns a square button half the screen wide whose background loops the eight frames,
		// each shown for time ms. pj rotates it, and the spin-axis page uses other margins.
		// Example: width 1080 gives a 540x540 ball, with margins 300,240 on the spin-axis page,
		// else left 245 and right 180.
		int screenW = ScreenUtils.getScreenWidth(getApplicationContext());
		Button button = new Button(getApplicationContext());
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(screenW / 2, screenW / 2);
		if (isxuanzhuan) {
			llp.setMargins(screenW / 4 + 30, screenW / 4 - 30, 0, 0);
		} else {
			llp.setMargins(screenW / 4 - 25, 0, screenW / 6, 0);
		}
		button.setLayoutParams(llp);
		if (pj != 0) {
			button.setRotation(pj);
		}
		button.clearAnimation();

		AnimationDrawable ad = new AnimationDrawable();
		ad.setOneShot(false);
		for (int i = 0; i < anims.length; i++) {
			ad.addFrame(getResources().getDrawable(anims[i]), time);
		}
		button.setBackgroundDrawable(ad);
		if (!ad.isRunning()) {
			ad.start();
		}
		return button;
	}

	// 初始化设置球的动画
	private View initButton(boolean isxuanzhuan) {

		// The same layout as viewSetAnim, but with the first frame shown still; it is used before
		// any shot arrives.
		int screenW = ScreenUtils.getScreenWidth(getApplicationContext());
		Button button = new Button(getApplicationContext());
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(screenW / 2, screenW / 2);
		if (isxuanzhuan) { // 判断是否为旋转
			llp.setMargins(screenW / 4 + 30, screenW / 4 - 30, 0, 0);
		} else {
			llp.setMargins(screenW / 4 - 30, 0, screenW / 6, 0);
		}
		button.setLayoutParams(llp);
		button.setBackgroundResource(R.drawable.newball1);
		return button;
	}

	// 动画每帧时长，后旋越小越慢，最大250毫秒
	private int getDurationTime() {
		// houxuan is taken as revolutions per minute with 8 frames per turn, so one loop of the
		// frames lasts one revolution. Example: 120 gives 60000/960 = 62 ms per frame; 30 or less,
		// including 0 through max(...,1), gives 250.
		int result = (60 * 1000) / (Math.max(houxuan, 1) * 8);
		if (result > 250)
			result = 250;
		return result;
	}

	/**
	 * Assigned in initViews and refreshed by MyHandler message 2 after each shot.
	 */
	private galleryAdapter adapter;

	// 设置底部文字
	private void setTValues() {
		// Keeps the gallery, the caption and the three position dots on the same page index;
		// values outside 0-2 only move the gallery.
		gallery.setSelection(point);
		switch (point) {
		case 0:
			arrtv.setText(R.string.angle);
			pointL.setBackgroundResource(R.drawable.point_yellow);
			pointC.setBackgroundResource(R.drawable.point_gary);
			pointR.setBackgroundResource(R.drawable.point_gary);
			break;
		case 1:
			arrtv.setText(R.string.afterspin);
			pointL.setBackgroundResource(R.drawable.point_gary);
			pointC.setBackgroundResource(R.drawable.point_yellow);
			pointR.setBackgroundResource(R.drawable.point_gary);
			break;
		case 2:
			pointL.setBackgroundResource(R.drawable.point_gary);
			pointC.setBackgroundResource(R.drawable.point_gary);
			pointR.setBackgroundResource(R.drawable.point_yellow);
			arrtv.setText(R.string.angletota);
			break;
		}

	}

	/**
	 * Ticks elapsedSeconds each second while isstart holds. If isstart clears during a sleep, one
	 * more second is still added before the loop exits.
	 */
	private void setTimes() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					while (isstart) {
						Thread.sleep(1000);
						elapsedSeconds++;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Counts idle seconds since the last threadStart reset; at 60 it clears isstart, ending this
	 * loop and the one in setTimes. Example: a shot at idle second 30 resets the count, so
	 * stopping comes 60 seconds after that shot.
	 */
	private void oneMinutePause() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					while (isstart) {
						Thread.sleep(1000);
						oneMinute++;
						if (oneMinute == 60) {
							isstart = false;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Every call resets the idle count. The timers are only started, via message 3 on the UI
	 * thread, when they aren't already running.
	 */
	private void threadStart() {
		oneMinute = 0;
		if (!isstart) {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);

		}
	}

	/**
	 * Per-shot histories, each value followed by "_": angles 45 then 50 give "45_50_". They go to
	 * the end screen as the shootballData array.
	 */
	private String strJD = "";
	private String strHX = "";
	private String strXZ = "";

	/**
	 * Runs on the UI thread for message 0: speaks first, then records the shot, then updates the
	 * display and the countdown.
	 */
	public void updateShotDataTile() {

		speakStandards();

		strJD += jiaodu + "_";
		strHX += houxuan + "_";
		strXZ += xuanzhuan + "_";

		mLevelId = getShotAngleLevelTextId();

		spinSpeed(jiaodu, houxuan, xuanzhuan);
	}

	/**
	 * Both good angle rankings share R.string.you; a ranking outside the listed cases falls back
	 * to R.string.qita.
	 */
	private int getShotAngleLevelTextId() {
		int sar = ShotDataStandard.getAngleRanking(jiaodu);
		int stringId;
		switch (sar) {
		case ShotDataStandard.Ranking.NOT_ENOUGH:
			stringId = R.string.level_not_enough;
			break;
		case ShotDataStandard.Ranking.ENOUGH:
			stringId = R.string.level_enough;
			break;
		case ShotDataStandard.Ranking.GOOD_L:
			stringId = R.string.you;
			break;
		case ShotDataStandard.Ranking.PERFECT:
			stringId = R.string.level_perfect;
			break;
		case ShotDataStandard.Ranking.GOOD_G:
			stringId = R.string.you;
			break;
		case ShotDataStandard.Ranking.MUCH:
			stringId = R.string.level_much;
			break;
		case ShotDataStandard.Ranking.TOO_MUCH:
			stringId = R.string.level_too_much;
			break;
		default:
			stringId = R.string.qita;
		}
		return stringId;
	}

	/**
	 * Always starts with the angle in degrees. A good or perfect overall ranking adds one phrase;
	 * otherwise each metric that ShotDataStandard rejects adds its wording, picked by ranking
	 * minus one. ttsStop cuts off the previous announcement so shots in quick succession don't
	 * queue up.
	 */
	private void speakStandards() {
		String strToSpeak = "" + jiaodu + "度；";
		int sr = ShotDataStandard.getSingleShotRanking(jiaodu, houxuan,
				xuanzhuan);
		switch (sr) {
		case ShotDataStandard.Ranking.GOOD_L:
			strToSpeak += "手型正确！";
			break;
		case ShotDataStandard.Ranking.PERFECT:
			strToSpeak += "手型完美！";
			break;
		case ShotDataStandard.Ranking.GOOD_G:
		// GOOD_G takes the same path as any unlisted ranking and names each poor metric.
		default:
			if (ShotDataStandard.isAngleNoGood(jiaodu)) {
				strToSpeak += "角度"
						+ (mStandardsToSpeak[ShotDataStandard
								.getAngleRanking(jiaodu) - 1]) + ";";
			}
			if (ShotDataStandard.isRevNoGood(houxuan)) {
				strToSpeak += "后旋"
						+ (mStandardsToSpeak[ShotDataStandard
								.getRevRanking(houxuan) - 1]) + ";";
			}
			if (ShotDataStandard.isSpinAxisNoGood(xuanzhuan)) {
				strToSpeak += "偏角"
						+ (mStandardsToSpeak[ShotDataStandard
								.getSpinAxisRanking(xuanzhuan) - 1]) + ";";
			}

			break;
		}
		mTTSService.ttsStop();
		mTTSService.ttsPlay(strToSpeak);
	}

	/**
	 * Only logs the current angle.
	 */
	public void updateShotDataCenter() {
		Log.i("TAG", "jiaodu = " + jiaodu);
	}

	/**
	 * Message 2 is sent first, so the gallery refresh is queued before the colours and spoken
	 * countdown below. Backspin: 110-130 green, 80-109 or 131-159 yellow, otherwise red (79 and
	 * 160 are red). Spin axis: 10 or less green, 11-20 yellow, above 20 red.
	 */
	private void spinSpeed(int jd, int hx, int xz) {

		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);

		surplus.setText(String.format(
				getResources().getString(R.string.canceltraining),
				mAttemptCount));
		int angleRanKing = ShotDataStandard.getAngleRanking(jd);
		switch (angleRanKing) {
		case ShotDataStandard.Ranking.NOT_ENOUGH:
		case ShotDataStandard.Ranking.TOO_MUCH:
			topL.setTextColor(Color.RED);
			break;
		case ShotDataStandard.Ranking.ENOUGH:
		case ShotDataStandard.Ranking.MUCH:
			topL.setTextColor(Color.YELLOW);
			break;
		default:
			// Green only when the ranking lies from GOOD_L to GOOD_G inclusive; any other unlisted
			// value leaves the previous colour.
			if (angleRanKing >= ShotDataStandard.Ranking.GOOD_L && angleRanKing <= ShotDataStandard.Ranking.GOOD_G) {
				topL.setTextColor(Color.GREEN);
			}
			break;
		}

		if (hx >= 110 && hx <= 130) {
			topC.setTextColor(Color.GREEN);
		} else if ((hx >= 80 && hx < 110) || (hx < 160 && hx > 130)) {
			topC.setTextColor(Color.YELLOW);
		} else {
			topC.setTextColor(Color.RED);
		}

		if (xz <= 10) {
			topR.setTextColor(Color.GREEN);
		} else if (xz > 10 && xz <= 20) {
			topR.setTextColor(Color.YELLOW);
		} else if (xz > 20) {
			topR.setTextColor(Color.RED);
		}

		topL.setText("" + jd);
		topC.setText("" + hx);
		topR.setText("" + xz);

		// The count is lowered before this check, so starting from 20 the remaining shots are
		// spoken at 15, 10, 5 and 1, never at 20.
		if (mAttemptCount % 5 == 0 && mAttemptCount != 0) {
			mTTSService.ttsPlay("还剩:" + mAttemptCount + "次投球");
		}
		if (mAttemptCount == 1) {
			mTTSService.ttsPlay("还剩:" + mAttemptCount + "次投球");
		}
		if (mAttemptCount == 0) {
			mTTSService.ttsPlay(mType + "结束!");
			// The 3000 ms delay leaves time for the end announcement before the results screen
			// opens. Without a Type flag the results screen gets "shoot".
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					final String[] ballNums = { strJD, strHX, strXZ };
					Intent intent = new Intent(ShootBallUI.this,
							ShootBallEndUI.class);
					intent.putExtra("shootballData", ballNums);
					intent.putExtra("whenlong", "" + elapsedSeconds);

					if (Common.hasContent(flag)) {
						intent.putExtra("Type", flag);
					} else {
						intent.putExtra("Type", "shoot");
					}
					intent.putExtra("attempt_count", mAttemptCountSet);

					startActivity(intent);

					finish();

					mTTSService.ttsStop();
				}
			}, 3000);
		}
	}

	
	@Override
	public void onShotVerified(ShotEvent shotEvent) {
		super.onShotVerified(shotEvent);
		shootballs++;
		threadStart();

		if (shotEvent.isShotValid()) {
			android.util.Log.i(ShootBallUI.this.getClass().getSimpleName(),
					"Valid^^^^^^^^^^^^^^^^^^");
		} else {
			android.util.Log.i(ShootBallUI.this.getClass().getSimpleName(),
					"Invalid~~~~~~~~~~~~~~~~");
		}

		// The casts truncate; an angle of 47.8 is stored as 47.
		final int[] shotData = new int[] {
				(int) shotEvent.getShotAngle_FPTS(),
				(int) shotEvent.getRev_RPM(),
				(int) shotEvent.getBackSpinAxisAngle() };
		// 角度低于33度的投篮不计
		if (shotData[0] >= 33) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateShotData(shotData);
				}
			});
		}
	}

	/**
	 * 投篮时,展示投篮数据
	 * 
	 * @param shotData
	 */
	private void updateShotData(int[] shotData) {
		// Decrements before posting, so updateShotDataTile already sees the new remaining count.
		jiaodu = shotData[0];
		houxuan = shotData[1];
		xuanzhuan = shotData[2];

		mAttemptCount--;

		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	@Override
	protected void onServiceBinded(BasketballService.BasketballBinder binder) {
		// The callback is registered before the engine starts, so the first shot events already
		// reach onShotVerified.
		binder.setServiceCallback_(this);
		binder.startProcessingEngine();
	}

	/**
	 * Draws a filled circle of radius 60 at fixed point (200,800) in mColor, which defaults to 0,
	 * fully transparent. mBySP adds a light-grey band two thirds of the radius tall, then
	 * mUserType is drawn centred in black.
	 */
	public class UserRound extends View {

		private float radius = 60;
		private final RectF mDot;
		private Paint mPaint;

		private int mColor = 0;
		private String mUserType = "";

		private boolean mBySP = false;

		public UserRound(Context context) {
			super(context);

			mPaint = new Paint();
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.BLACK);
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(60f);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setStrokeWidth(20);
			mDot = new RectF(0f, 0f, 0f, 0f);
		}

		public int getColor() {
			return mColor;
		}

		public void setColor(int color) {
			this.mColor = color;
		}

		public boolean ismBySP() {
			return mBySP;
		}

		public void setBySP(boolean mBySP) {
			this.mBySP = mBySP;
		}

		public String getmUserType() {
			return mUserType;
		}

		public void setUserType(String type) {
			this.mUserType = type;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float startX = 200, startY = 800;
			mPaint.setColor(mColor);
			mDot.set(startX - radius, startY - radius, startX + radius,
					startY + radius);

			canvas.drawOval(mDot, mPaint);
			if (mBySP) {
				mPaint.setColor(Color.LTGRAY);
				canvas.drawRect(startX - radius, startY - radius / 3, startX
						+ radius, startY + radius / 3, mPaint);
			}

			mPaint.setColor(Color.BLACK);
			canvas.drawText(mUserType, startX, startY + radius / 3, mPaint);
		}

	}

	/**
	 * The message codes are 0 for a shot display update, 2 for a gallery refresh and 3 to start
	 * both timers. The activity is held through a WeakReference.
	 */
	class MyHandler extends Handler {
		WeakReference<ShootBallUI> mActivity;

		MyHandler(ShootBallUI activity) {
			mActivity = new WeakReference<ShootBallUI>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShootBallUI theActivity = mActivity.get();
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				theActivity.updateShotDataTile();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 3:// 开始计时，一分钟没有投篮时停止
				isstart = true;
				setTimes();
				oneMinutePause();
				break;
			}
		}
	}

	/**
	 * Draws the 90°, 20°, 10° and 0° labels and three wedges in the box from (0, W/8) to (3W/4,
	 * 7W/8). Angles run clockwise from three o'clock, so red spans 270-340 from straight up,
	 * yellow 340-350 and green 350-360. Example: W 1080 gives box 0,135,810,945. Each gradient
	 * fades to transparent.
	 */
	private class sectorView extends View {

		public sectorView(Context context) {
			super(context);
		}

		protected void onDraw(Canvas canvas) {

			canvas.drawColor(0);
			Paint p = new Paint();
			super.onDraw(canvas);
			/*
			 * drawArc 参数startAngle是: 圆弧起始角度, sweepAngle: 圆弧扫过的角度,
			 * useCenter: 是否显示半径连线, true显示, 显示饼形,false显示弧形
			 */
			int screenW = ScreenUtils.getScreenWidth(getApplication());
			int rfleft = 0, rftop = screenW / 8, rfright = screenW * 3 / 4, rfbottom = screenW * 7 / 8;
			p.setTextSize(36);

			p.setColor(Color.RED); // red text
			canvas.drawText("90°", rfright / 2 - 15, rftop - 20, p);

			p.setColor(Color.YELLOW); // yellow text
			canvas.drawText("20°", rfright + 5, rfbottom / 2 - 50, p);

			p.setColor(Color.GREEN); // green text
			canvas.drawText("10°", rfright + 12, rfbottom / 2 + 4, p);
			canvas.drawText("0°", rfright + 20, rfbottom / 2 + 55, p);

			Shader redShader = new LinearGradient(screenW / 2, screenW / 2,
					screenW / 8 * 7, screenW / 8, new int[] { Color.RED,
							0x000000 }, null, Shader.TileMode.CLAMP);
			p.setShader(redShader);

			RectF redRF = new RectF(rfleft, rftop, rfright, rfbottom);
			canvas.drawArc(redRF, 270, 70, true, p);

			Shader yellowShader = new LinearGradient(screenW / 2, screenW / 2,
					screenW / 8 * 7, screenW / 8, new int[] { Color.YELLOW,
							0x000000 }, null, Shader.TileMode.CLAMP);
			p.setShader(yellowShader);
			RectF yellowRF = new RectF(rfleft, rftop, rfright, rfbottom);
			canvas.drawArc(yellowRF, 340, 10, true, p);

			Shader greenShader = new LinearGradient(screenW / 2, screenW / 2,
					screenW / 8 * 7, screenW / 8, new int[] { Color.GREEN,
							0x000000 }, null, Shader.TileMode.CLAMP);
			p.setShader(greenShader);
			RectF greenRF = new RectF(rfleft, rftop, rfright, rfbottom);
			canvas.drawArc(greenRF, 350, 10, true, p);
		}
	}

	/**
	 * Exactly three pages, each with its own view type, so a recycled view always carries the
	 * holder matching its position. New views get a still ball first; if a shot exists, a posted
	 * runnable then swaps in the animated one.
	 */
	class galleryAdapter extends BaseAdapter {
		public final static int ITEM_L = 0;
		public final static int ITEM_C = 1;
		public final static int ITEM_R = 2;
		ViewHolderL vhl = null;
		ViewHolderC vhc = null;
		ViewHolderR vhr = null;
		private LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		@Override
		public int getCount() {
			return 3;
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
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (view == null) {
				switch (viewType) {
				case ITEM_L:
					view = inflater.inflate(
							R.layout.training_shootballitem_jiaodu, null);
					vhl = new ViewHolderL(view);
					vhl.jdnums.setText(String.valueOf(jiaodu) + "°");
					view.setTag(vhl);
					break;
				case ITEM_C:
					view = inflater.inflate(
							R.layout.training_shootballitem_houxuan, null);
					vhc = new ViewHolderC(view);
					// jiaodu stays 0 until the first accepted shot, which needs at least 33
					// degrees, so until then only the still ball shows.
					if (jiaodu != 0) {
						// Posting defers the swap until after getView returns; removeAllViews
						// drops the still ball first so only the animated one remains.
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								vhc.layoutin.removeAllViews();
								vhc.layoutin.addView(viewSetAnim(
										getDurationTime(), 0, false));
							}
						});
					}
					vhc.layoutin.addView(initButton(false));
					// Same backspin bands as topC in spinSpeed, with a level label added.
					if (houxuan >= 110 && houxuan <= 130) { // 根据判断设置底色
						vhc.hxlevel.setTextColor(Color.GREEN);
						vhc.hxlevel.setText(R.string.wanmei);
					} else if ((houxuan >= 80 && houxuan < 110)
							|| (houxuan < 160 && houxuan > 130)) {
						vhc.hxlevel.setTextColor(Color.YELLOW);
						vhc.hxlevel.setText(R.string.you);
					} else {
						vhc.hxlevel.setTextColor(Color.RED);
						vhc.hxlevel.setText(R.string.liang);
					}
					view.setTag(vhc);

					break;
				case ITEM_R:
					view = inflater.inflate(
							R.layout.training_shootitem_xuanzhuan, null);
					vhr = new ViewHolderR(view);
					Log.i("TAG", "xuanzhuan = " + xuanzhuan);
					if (jiaodu != 0) {
						Handler handlerr = new Handler();
						handlerr.post(new Runnable() {
							public void run() {
								vhr.layoutin.removeAllViews();
								vhr.layoutin.addView(viewSetAnim(
										getDurationTime(),
										-xuanzhuan, true));
								// The arrow is turned by the same negative spin-axis angle as the
								// ball.
								vhr.arrwo.setRotation(-xuanzhuan);
							}
						});
					}
					vhr.layoutin.addView(initButton(true)); // 播放动画
					view.setTag(vhr);
					break;
				}
			} else {
				switch (viewType) {
				case ITEM_L:
					vhl = (ViewHolderL) view.getTag();
					vhl.jdnums.setText(String.valueOf(jiaodu) + "°");
					break;
				case ITEM_C:
					vhc = (ViewHolderC) view.getTag();
					if (jiaodu != 0) {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								vhc.layoutin.removeAllViews();
								vhc.layoutin.addView(viewSetAnim(
										getDurationTime(), 0, false));
							}
						});
					}
					if (houxuan >= 110 && houxuan <= 130) { // 根据判断设置底色
						vhc.hxlevel.setTextColor(Color.GREEN);
					} else if ((houxuan >= 80 && houxuan < 110)
							|| (houxuan < 160 && houxuan > 130)) {
						vhc.hxlevel.setTextColor(Color.YELLOW);
					} else {
						vhc.hxlevel.setTextColor(Color.RED);
					}
					break;
				case ITEM_R:
					vhr = (ViewHolderR) view.getTag();
					Log.i("TAG", "xuanzhuan = " + xuanzhuan);
					if (jiaodu != 0) {
						Handler handlerr = new Handler();
						handlerr.post(new Runnable() {
							public void run() {
								vhr.layoutin.removeAllViews();
								vhr.layoutin.addView(viewSetAnim(
										getDurationTime(),
										-xuanzhuan, true));
								vhr.arrwo.setRotation(-xuanzhuan);
							}
						});
					}
					break;
				}
			}
			return view;
		}

		class ViewHolderL {
			TextView jdnums;

			public ViewHolderL(View v) {
				jdnums = (TextView) v.findViewById(R.id.train_shoot_tv);
			}
		}

		class ViewHolderC {
			RelativeLayout layoutin;
			TextView hxlevel;

			public ViewHolderC(View v) {
				layoutin = (RelativeLayout) v.findViewById(R.id.layoutin);
				hxlevel = (TextView) v.findViewById(R.id.shootball_houxuan);
			}
		}

		class ViewHolderR {
			RelativeLayout layoutin;
			TextView arrwo;
			SectorView sector;

			/**
			 * Gives the sector view the screen width, which it can't get from its own layout here.
			 */
			public ViewHolderR(View v) {
				layoutin = (RelativeLayout) v.findViewById(R.id.layoutin);
				arrwo = (TextView) v.findViewById(R.id.jiantou);
				sector = (SectorView) v.findViewById(R.id.sector);
				int screenW = ScreenUtils
						.getScreenWidth(getApplication());
				sector.setScreenW(screenW);
			}
		}
	}

	/**
	 * Dots are placed from the start point, first to the right, then to the left, 35 px apart.
	 * Each y is startY + 9.8*i*i/2, taken from the previous step, so the first two dots share
	 * startY: the y values run startY, startY, +4.9, +19.6 and so on. A side draws until y reaches
	 * its end Y; the end X values only feed the logged counts.
	 */
	public class ParabolicCurveView extends View {// 抛物线
		private float gravity = 9.8f;
		private float radius = 8;
		private float mStartX, mStartY;
		private float mLeftEndX, mLeftEndY;
		private float mRightEndX, mRightEndY;
		private float mDotSpaceX = 35;
		private Paint mPaint = new Paint();
		private final RectF mDot = new RectF();
		private int mRightXN, mLeftXN;

		public ParabolicCurveView(Context context) {
			super(context);

			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.YELLOW);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(radius * 2 + 4);
		}

		public void setStartX(float startX) {
			this.mStartX = startX;
		}

		public void setStartY(float startY) {
			this.mStartY = startY;
		}

		public void setLeftEndY(float endY) {
			this.mLeftEndY = endY;
		}

		public void setLeftEndX(float endX) {
			this.mLeftEndX = endX;
		}

		public void setRightEndX(float endX) {
			this.mRightEndX = endX;
		}

		public void setRightEndY(float endY) {
			this.mRightEndY = endY;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mRightXN = (int) ((mRightEndX - mStartX) / mDotSpaceX);
			mLeftXN = (int) ((mStartX - mLeftEndX) / mDotSpaceX);
			android.util.Log.i(this.getClass().getSimpleName(), "onDraw" + mRightXN + " "
					+ mLeftXN);
			float dotX = mStartX, dotY = mStartY;
			for (int i = 0; dotY < mRightEndY; i++) {
				mDot.set(dotX, dotY, radius + dotX, radius + dotY);
				canvas.drawOval(mDot, mPaint);
				dotX += mDotSpaceX;
				dotY = mStartY + gravity * i * i / 2;
			}
			dotX = mStartX;
			dotY = mStartY;
			for (int i = 0; dotY < mLeftEndY; i++) {
				mDot.set(dotX, dotY, radius + dotX, radius + dotY);
				canvas.drawOval(mDot, mPaint);
				dotX -= mDotSpaceX;
				dotY = mStartY + gravity * i * i / 2;
			}
		}

	}

}
