/*
 * Runs the timed buzzer-beater challenge. After a whistle and a spoken prompt, the first air-pass
 * catch starts a countdown of the selected seconds on a background thread. Catches and the first
 * verified shot are logged as milestone/time pairs in mEventVctr. The thread refreshes the circle
 * and the text every 100 ms and speaks each whole second. At zero, the pairs are turned into type
 * and elapsed-time arrays for DekaronResultUI. Shot and dribble counts build up over the whole
 * session and are written to the database in onDestroy, which also releases the music player.
 */
package cn.obbevel.app.ui.dekaron;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BleProfileServiceReadyFuncActivity;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CircleRound;
import cn.obbevel.widgets.ProgressBarNewView;

import com.bellaza.basketball.services.basketball.BasketballService;
import com.bellaza.basketball.services.basketball.NativeSupport;
import com.bellaza.basketball.services.basketball.basketballevent.CatchBallEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.HandsOffEvent;
import com.bellaza.basketball.services.basketball.basketballevent.LogEvent;
import com.bellaza.basketball.services.basketball.basketballevent.ShotEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DekaronCountDownUI extends BleProfileServiceReadyFuncActivity {

	private static class StrToSpeak {
		private static String AUTO_START = "传接球自动开始计时";
	}

	/**
	 * Negative codes, each stored in mEventVctr just before the device time it happened at;
	 * collectResult copies them into EventTypes, and WHISTLE marks the end of the window.
	 */
	private static class Milestone {
		private static int PASS_IN = -1;
		private static int CATCH_IN = -2;
		private static int PASS = -3;
		private static int CATCH = -4;
		private static int DRIBBLE = -5;
		private static int FIRE = -6;
		private static int HIT_RIM = -7;
		private static int WHISTLE = -8;
	}

	private Context mContext;
	private String pageName = "DekaronCountDownUI";
	private MediaPlayer mMediaPlayer;
	private TextView title, rightbtn, leftbtn;
	private CircleRound round;
	private TextView mTvCountDown;
	private ProgressBarNewView mProgressBarNewView;
	private int progress = 0;

	int mRev = 0;
	int mSideSpinAxis = 0;
	int mShotAngle = 0;

	private final String TAG = "BuzzerBeaterNewActivity";
	private int mTimeCountSet = 0;
	private int mTimeCount = mTimeCountSet;
	/**
	 * Alternates code and device time, e.g. [CATCH_IN, 1000, PASS, 2500, CATCH, 3000]; the
	 * progress bar draws from it and collectResult reads it.
	 */
	private ArrayList<Integer> mEventVctr = new ArrayList<Integer>();
	private int mProgressStep;
	private int shootballs = 0, dribbles = 0;
	private String putinnum ="0";
	private int[] mTimeElapsings;
	private int[] mEventTypes;

	private static final int DRAWING_TIMER_UPDATE_INTERVAL_MS = 100;
	private static final int TIMER_UPDATE_INTERVAL_MS = 10;
	/**
	 * Equals -50, so the countdown runs half a drawing tick longer than the selected time.
	 */
	private static final int TIMER_OFFSET = -DRAWING_TIMER_UPDATE_INTERVAL_MS / 2;

	private BallDB DB;
	private boolean mStarted = false, mShotVerified = false;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.dekaron_countdown_ui);
		mContext = this;
		NativeSupport.detectShotAndDribble();
		initViews();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Adds this session's shots and the selected seconds (Common.DEKARONTYPE, set in
		// initViews) to today's row; this runs even when the countdown never started.
		DB.execToday("update todaygrand set dekshot=dekshot+" + shootballs
				+ ",dekdur=dekdur+" + Common.DEKARONTYPE + ",totalshot = totalshot+"+shootballs+",totaldur = totaldur+"+Common.DEKARONTYPE+" where uid='"
				+ Common.ID + "' and savedate = '" + Common.getDateStr() + "'");
		//新增表插入的数据
		insertTotal();
		try {
			mMediaPlayer.release();
		} catch (Exception e) {
			Log.i(getClass().getSimpleName(), e.getMessage());
		}
		Common.closeDB(DB);
	}

	/**
	 * Adds this session's counts to the values read from columns 4, 5 and 7 of the existing
	 * balltotal row for this user and date, and marks the row as not uploaded; when no such row
	 * exists, a new one is inserted.
	 */
	private void insertTotal() {
		Cursor cursor = DB.selectSQL("select * from balltotal where uid = '"
				+ Common.ID + "' and savedate = '" + Common.getDateStr() + "'");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int tableSnum = Integer.valueOf(cursor.getString(4))+shootballs;
			int tableDnum = Integer.valueOf(cursor.getString(5))+dribbles;
			String tablePnum = cursor.getString(7);
			// When Common.hasContent returns false the value is replaced by "0", so Integer.valueOf
			// gets a number.
			if(!Common.hasContent(tablePnum)){
				tablePnum="0";
			}
			int tableputin = Integer.valueOf(tablePnum)+Integer.valueOf(putinnum);
			DB.ExecSQL("update balltotal set shootballnum ='"+tableSnum+"', dirrblenum = '"+tableDnum+"',endtime = '"+Common.getDateTime()+"',putinnum = '"+tableputin+"',isupload='false' where id = '"+cursor.getString(0)+"'");
		}else{
			DB.insertTotalNums(String.valueOf(shootballs), String.valueOf(dribbles), putinnum);
		}
		Common.closeCursor(cursor);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the live log only when the screen is closing for good, not when it is merely
		// hidden.
		if (isFinishing()) {
			LogEvent.stopLiveLog();
		}
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		rightbtn = (TextView) findViewById(R.id.ntt_right);
		round = (CircleRound) findViewById(R.id.round);
		mTvCountDown = (TextView) findViewById(R.id.tv_count_down);
		title.setText(getResources().getString(R.string.juesha));
		// Sets the base class's logging fields, which the title's click and long-click listeners
		// use.
		mDataPath = "BuzzerBeater/";
		mLogSuffix = "BzrBtrChlg";
		mLogData = true;
		title.setOnClickListener(mSendTestDataListener);
		title.setOnLongClickListener(mSaveLastLogListener);
		rightbtn.setVisibility(View.VISIBLE);
		DB = new BallDB(getApplicationContext());

		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Seconds chosen by the caller, 5 by default, kept in milliseconds; e.g. 5 gives 5000.
		mTimeCountSet = getIntent().getIntExtra("TimeSelected", 5) * 1000;
		Common.DEKARONTYPE = String.valueOf(mTimeCountSet / 1000);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, -120, 0, 0);
		mProgressBarNewView = new ProgressBarNewView(this);
		mProgressBarNewView.setStartX(90);
		mProgressBarNewView.setStartY(400);
		mProgressBarNewView.setMaxProgress(mTimeCountSet);
		addContentView(mProgressBarNewView, lp);
		// Shows the first three characters of the seconds, e.g. 5000 gives "5.0".
		mTvCountDown.setText(String.valueOf(mTimeCountSet / 1000f)
				.substring(0, 3));

		mMediaPlayer = MediaPlayer.create(this, R.raw.background);
		mMediaPlayer.setLooping(true);

		initGame();
	}

	private void initGame() {
		// After 500 ms this restarts the looping music, clears the result arrays, plays the
		// whistle and resets the countdown to the full time.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mMediaPlayer != null) {
					try {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.reset();
						}
						mMediaPlayer.start();
					} catch (Exception e) {

					}
				}
				resetParams();

				mTTSService.ttsStop();
				playWhistle();
				mTimeCount = mTimeCountSet;
				// Progress added on each 100 ms tick, so about mTimeCountSet/100 ticks fill the
				// circle; for 5000 ms the step is getMax()/50, rounded down.
				mProgressStep = round.getMax() * DRAWING_TIMER_UPDATE_INTERVAL_MS / mTimeCountSet;
			}
		}, 500);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTTSService.ttsPlay(StrToSpeak.AUTO_START);
			}
		}, 1000);
	}

	@Override
	public void onShotVerified(ShotEvent shotEvent) {
		super.onShotVerified(shotEvent);
		shootballs++;
		// Only the first verified shot closes the event log; later shots are only counted.
		if (!mShotVerified) {
			int relFinishDT = (int) shotEvent.getReleaseFinishDeviceTime();
			mShotVerified = true;
			ArrayList<Integer> eventVctr = new ArrayList<Integer>();
			// Keeps the entries before the first one that is not below the release time, then
			// drops the entry just before it, which is that time's code when the entry is a time.
			// E.g. [CATCH_IN,1000,PASS,2500,CATCH,3000] with a release at 2800 stops at 3000 and
			// drops CATCH, leaving [CATCH_IN,1000,PASS,2500] before FIRE and HIT_RIM are added.
			for (int i = 0; i < mEventVctr.size(); ++i) {
				if (mEventVctr.get(i) < relFinishDT) {
					eventVctr.add(mEventVctr.get(i));
				} else {
					if (i > 0) {
						eventVctr.remove(i - 1);
					}
					break;
				}
			}
			mEventVctr = eventVctr;
			mEventVctr.add(Milestone.FIRE);
			mEventVctr.add((int) shotEvent.getReleaseFinishDeviceTime());
			mEventVctr.add(Milestone.HIT_RIM);
			mEventVctr.add((int) shotEvent.getBallInAirEndDeviceTime());

			printEventVector();
			updateProgressBar();
		}
	}

	@Override
	public void onCatchBall(CatchBallEvent catchBallEvent) {
		// Only air-pass catches made before the first verified shot count: the first one starts
		// the countdown, and each later one adds a PASS/CATCH pair.
		if (catchBallEvent.isAirPassCatch() && !mShotVerified) {
			super.onCatchBall(catchBallEvent);

			if (!mStarted) {
				mEventVctr.add(Milestone.CATCH_IN);
				mEventVctr.add((int) catchBallEvent.getBallInAirEndDeviceTime());

				// Passing the dispatch delay lets the countdown be shortened by the time the event
				// took to arrive.
				int delayTime = (int) catchBallEvent.getDispatchDelayTime_MS();
				startBuzzerBeater(delayTime);
			} else {
				mEventVctr.add(Milestone.PASS);
				mEventVctr.add((int) catchBallEvent
						.getReleaseFinishDeviceTime());
				mEventVctr.add(Milestone.CATCH);
				mEventVctr.add((int) catchBallEvent.getBallInAirEndDeviceTime());
			}

			printEventVector();
			updateProgressBar();
		}
	}

	public void startBuzzerBeater(int catchEventDelayTime_MS) {
		mTTSService.ttsPlay("计时开始！");

		// E.g. a 5000 ms setting with a 30 ms delay gives 5020 and a timeShift of 20, so drawing
		// ticks land on 4920, 4820, … and whole-second ticks on 4020 down to 20.
		mTimeCount = mTimeCountSet - TIMER_OFFSET - catchEventDelayTime_MS;
		int timeShift = mTimeCount % DRAWING_TIMER_UPDATE_INTERVAL_MS;

		mStarted = true;

		// The count stops when the screen is destroyed, so a left challenge opens no result.
		new Thread(new Runnable() {
			public void run() {
				while (mTimeCount > 0 && !isDestroyed()) {
					mTimeCount = Math.max(0, mTimeCount - TIMER_UPDATE_INTERVAL_MS);

					// Each pass takes 10 ms off, so this matches once every 100 ms.
					if (mTimeCount % DRAWING_TIMER_UPDATE_INTERVAL_MS == timeShift) {
						progress += mProgressStep;
						round.setProgress(progress);
						updateCountDownText();

						if (mTimeCount % 1000 == timeShift) {
							int countDown = mTimeCount / 1000;
							// At the last whole-second tick countDown is 0, so the buzzer plays
							// instead of a number.
							if (countDown > 0) {
								mTTSService.ttsPlay(String.valueOf(countDown));
							} else {
								playBuzzer();
							}
						}
					}

					try {
						Thread.sleep(TIMER_UPDATE_INTERVAL_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The count is zero only when it ran out; leaving through isDestroyed keeps it
				// positive and skips the result.
				if (mTimeCount == 0) {
					round.setProgress(round.getMax());
					updateCountDownText();
					updateProgressBar();

					handleFinishResult();
				}

			}
		}).start();
	}

	private void updateCountDownText() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// E.g. 4920 gives "4.92", cut to "4.9".
				mTvCountDown.setText(String.valueOf(
						mTimeCount / 1000f).substring(0, 3));
			}
		});

	}

	@Override
	public void onDribble(DiscreteDribbleEvent discreteDribbleEventCore) {
		super.onDribble(discreteDribbleEventCore);
		dribbles ++;
	}

	private void printEventVector() {
		StringBuilder stringBuilder = new StringBuilder("");
		for (Integer i : mEventVctr) {
			stringBuilder.append(i).append(", ");
		}
		Log.i(getClass().getSimpleName(), stringBuilder.toString());
	}

	@Override
	public void onHandsOff(HandsOffEvent handsOffEventCore) {
		super.onHandsOff(handsOffEventCore);
	}

	@Override
	protected void onServiceBinded(BasketballService.BasketballBinder binder) {
		binder.setServiceCallback_(this);
		binder.startProcessingEngine();
		Log.i(getClass().getSimpleName(), "onServiceBinded()");
	}

	private void resetParams() {
		mTimeElapsings = null;
		mEventTypes = null;
	}

	private void handleFinishResult() {
		// Waits 2 s after the buzzer, then pauses the music, builds the result arrays, opens the
		// result screen and closes this one.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mMediaPlayer != null) {
					try {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
						}
					} catch (Exception e) {

					}
				}

				Intent intent = new Intent(DekaronCountDownUI.this,
						DekaronResultUI.class);

				collectResult();
				intent.putExtra("mEventVector", mEventVctr);
				intent.putExtra("TimeElapsings", mTimeElapsings);
				intent.putExtra("EventTypes", mEventTypes);
				intent.putExtra("TimeCountSet_MS", mTimeCountSet);

				startActivity(intent);
				finish();
			}
		}, 2000);
	}

	private void updateProgressBar() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressBarNewView.setEventVctr(mEventVctr);
				mProgressBarNewView.setMaxProgress(mTimeCountSet);
				mProgressBarNewView.invalidate();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void collectResult() {
		if (!mEventVctr.isEmpty()) {
			int k = 0;
			// One slot per code/time pair plus one for WHISTLE; e.g. 10 entries give 6 slots.
			mEventTypes = new int[mEventVctr.size() / 2 + 1];
			mTimeElapsings = new int[mEventVctr.size() / 2 + 1];

			// Index k counts every entry, so the slots for pairs before CATCH_IN keep their 0.
			while (k < mEventVctr.size()
					&& mEventVctr.get(k) != Milestone.CATCH_IN) {
				++k;
			}

			Log.i(getClass().getSimpleName(), "1i:" + k);

			if (mEventVctr.size() > k + 1) {
				int beginTS = mEventVctr.get(k + 1);
				// Copies each pair whose time is no more than mTimeCountSet after the catch, with
				// times made relative to it. E.g.
				// [CATCH_IN,1000,PASS,2500,CATCH,3000,FIRE,3400,HIT_RIM,4100] with 5000 gives
				// types [-2,-3,-4,-6,-7,-8] and times [0,1500,2000,2400,3100,5000].
				while (k < mEventVctr.size() && mEventVctr.get(k + 1) <= mTimeCountSet + beginTS) {
					mEventTypes[k / 2] = mEventVctr.get(k);
					++k;
					mTimeElapsings[k / 2] = mEventVctr.get(k) - beginTS;
					++k;
				}
			}

			// With no CATCH_IN, k equals the list size and WHISTLE takes the last slot.
			mEventTypes[k / 2] = Milestone.WHISTLE;
			mTimeElapsings[k / 2] = mTimeCountSet;
		}
	}

}
