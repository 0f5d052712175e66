/*
 * Runs a 60-second dribble session. Dribble events from the bound basketball service update
 * running counts and per-dribble series, trigger spoken prompts and refresh a three-bar chart of
 * strength, speed and steadiness. The first counted dribble starts a Timer whose task counts
 * totalTime down on its own thread and posts a message to MyHandler, which calls messageHandler on
 * the handler's thread to update the countdown. At zero it hands the collected series to
 * DribbleResultUI. onDestroy adds this session's counts and elapsed seconds to the day's database
 * rows, whether the session timed out or was left early.
 */
package cn.obbevel.app.ui.trainingdribble;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BleProfileServiceReadyFuncActivity;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CustomDialog;
import cn.obbevel.widgets.WiperSwitch;

import com.bellaza.basketball.services.basketball.BasketballService;
import com.bellaza.basketball.services.basketball.NativeSupport;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DribbleEvent;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class DribbleTrainUI extends BleProfileServiceReadyFuncActivity {

	private String pageName = "DribbleTrainUI";
	// 声明手机界面控件
	private TextView times,chatL,chatC,chatR;
	private TextView title;
	private TextView leftbtn;
	private CustomDialog dialog;
	private WiperSwitch ws;
	// 声明手机显示时间
	private int totalTime = 60; // 时间 秒
	// 声明计时器
	private Timer timer;
	/**
	 * Set on the first counted dribble so the shared TimerTask is scheduled only once; a TimerTask
	 * scheduled a second time throws IllegalStateException. The switch listener also reads it to
	 * tell whether the session has started.
	 */
	private boolean isStartTime = false;
	// 声明数据库
	private BallDB DB;
	// 存放速度
	private String strSpeed = "";
	// 存放力量
	private String strPower = "";
	// 存放稳定
	private String strStabi = "";
	/**
	 * Three underscore-joined series (speed, power, steadiness), filled only at timeout and sent
	 * to the result screen as "dribbledata".
	 */
	private String[] mDribbleInfoStrs;
	// 运球总个数
	private int nums = 0;

	/**
	 * Running maxima, drawn by BarView as faint bars and marker lines behind the current values.
	 */
	private float mMaxStrength = 0,mMaxSteadiness = 0, mMaxInstantV= 0;
	private BarView mBarView;
	// 投篮次数
	private int shootballs = 0;
	private String mDribbleStr;

	// 瞬时速度
	private String mInstantVStr;
	// 命中个数
	private String putinnum = "0";
	private Context mContext;
	// 运球次数
	private String dribbleNums;
	// 运球训练的类型
	private int type = 0;
	private String ttsStr = "";
	/**
	 * Seconds remaining at the last dribble; the result screen gets 60 minus this, so a last
	 * dribble with 12 s left reports 48.
	 */
	private int driendtime = 0;
	private LinearLayout rl;

	/**
	 * Gate for the finger-dribbling reminder; playTTs clears it and a delayed runnable sets it
	 * again.
	 */
	private boolean againPlay = true;

	// 创建计时器任务

	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only decrements and posts; text and
			// speech updates happen in messageHandler.
			totalTime--;
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed, so it uses that thread's looper; the weak
	 * reference lets queued messages outlive the activity without holding it.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreateView(Bundle savedInstanceState) {

		setContentView(R.layout.training_dirbbleing);
		mContext = this;
		// Switches native detection to dribble-only before the views, timer and chart are built.
		NativeSupport.detectDribbleOnly();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel runs first so no further tick arrives while the totals are written. A second
		// cancel after the back button is harmless.
		timer.cancel();
		insertTotal();


		// Elapsed seconds is 60 - totalTime: destroyed with 35 s left adds 25, and a session that
		// never started adds 0.
		DB.execToday("update todaygrand set dridri = dridri+"+nums+",dridur=dridur+"+(60-totalTime)+",totaldri=totaldri+"+nums+",totaldur = totaldur+"+(60-totalTime)+" where uid='"+Common.ID+"' and savedate = '"+Common.getDateStr()+"'");
		Common.closeDB(DB);
	}

	/**
	 * Merges this session into today's balltotal row for Common.ID, reading columns 4, 5, 7 and 0
	 * by position. An empty putin value counts as "0", and the row is marked not uploaded. With no
	 * row for today, a new one is inserted instead.
	 */
	private void insertTotal() {
		Cursor cursor = DB.selectSQL("select * from balltotal where uid = '"+ Common.ID+"' and savedate = '"+Common.getDateStr()+"'");
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			int tableSnum = Integer.valueOf(cursor.getString(4))+shootballs;
			int tableDnum = Integer.valueOf(cursor.getString(5))+nums;
			String tablePnum = cursor.getString(7);
			if(!Common.hasContent(tablePnum)){
				tablePnum = "0";
			}
			int tableputin = Integer.valueOf(tablePnum)+Integer.valueOf(putinnum);
			DB.ExecSQL("update balltotal set shootballnum ='"+tableSnum+"', dirrblenum = '"+tableDnum+"',endtime = '"+Common.getDateTime()
					+"',putinnum = '"+tableputin+"',isupload='false' where id = '"+cursor.getString(0)+"'");
		}else{
			DB.insertTotalNums(String.valueOf(shootballs), String.valueOf(nums),putinnum);
		}
		Common.closeCursor(cursor);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
			MobclickAgent.onPageStart(pageName);
			MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
			MobclickAgent.onPageEnd(pageName);
			MobclickAgent.onPause(mContext);
	}

	// 初始化控件
	private void initViews() {
		times = (TextView) findViewById(R.id.time_surplus);
		ws = (WiperSwitch) findViewById(R.id.train_dirbble_ws);
		title = (TextView)findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		rl=(LinearLayout)findViewById(R.id.rl);
		chatL = (TextView)findViewById(R.id.train_dribble_charleft);
		chatC = (TextView)findViewById(R.id.train_dribble_charcenter);
		chatR = (TextView)findViewById(R.id.train_dribble_charright);
		// The three chart label views start hidden; BarView draws its own titles.
		chatL.setVisibility(View.INVISIBLE);
		chatC.setVisibility(View.INVISIBLE);
		chatR.setVisibility(View.INVISIBLE);
		mDataPath = "DribbleTraining/";
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		Common.TYPE =Common.TYPE_DIRRBLE;
		mDataPath = "DribbleTraining/";
		mLogSuffix = "DrblTrng";
		mLogData = true;
		title.setOnClickListener(mSendTestDataListener);
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		//初始化传进来的值
		Intent intent = getIntent();
		// Types 0 to 4 are training, 5 and up are tests. The same split chooses the title here
		// and, at timeout, whether dribbleNums is appended to a preference.
		type =intent.getIntExtra("Dribble_Train", 0);

		dribbleNums = intent.getStringExtra("DribbleNums");

		if (type < 5) {
			title.setText(getResources().getString(R.string.dribbletraining));
		}else {
			title.setText(getResources().getString(R.string.dribbletesting));
		}

		ttsStr = getString(R.string.dribblefive);

		timer = new Timer();
		DB = new BallDB(getApplicationContext());
		mDribbleInfoStrs = new String[3];
		// The chart view is laid over the inflated layout. setStartY is overwritten in onDraw with
		// half the view height. A capacity of 10 makes a value of 10 fill the full bar height.
		ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mBarView = new BarView(this);
		mBarView.setStartY(800);
		mBarView.setBarCapacity(10F);
		this.addContentView(mBarView, lp);

		// 监听返回事件
		// 标题
		title.setOnClickListener(mSendTestDataListener);
		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the countdown before leaving so no tick reaches a finishing activity;
				// onDestroy still saves the partial counts.
				timer.cancel();
				finish();

			}
		});


		ws.setOnChangedListener(new WiperSwitch.OnChangedListener() {

			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				// Checked after the session has started with time left shows the confirm dialog.
				// Any unchecked change, or a check before the first dribble, also shows it.
				// Checked at totalTime 0 does nothing.
				if (checkState && isStartTime) {
					if (totalTime != 0) {
						showDialog();
					}
				} else {
					showDialog();
				}
			}
		});

		// 延时播报开始提示
		mHandler.postDelayed(new Runnable() {
			public void run() {
					new Runnable() {
						@Override
						public void run() {
							mTTSService.ttsPlay(ttsStr);
						}
					}.run();
			}
		}, 500);
	}

	@Override
	public void onDribble(DiscreteDribbleEvent discreteDribbleEventCore) {
		super.onDribble(discreteDribbleEventCore);
		// Before the first counted dribble, only full DribbleEvents count, so the session and
		// timer begin on a real dribble. After that every discrete event is counted.
		if (nums < 1) {
			if (discreteDribbleEventCore instanceof DribbleEvent)
				updateDribbleInfo(discreteDribbleEventCore);
		} else {
			updateDribbleInfo(discreteDribbleEventCore);
		}
		// Remembered for the elapsed-time figure sent to the result screen.
		driendtime = totalTime;
	}
	@Override
	public void onNonFingerDribble() {
		playTTs();
	}
	private void playTTs() {
		// The flag stays false for 3522 ms after the prompt, so calls made during that window play
		// nothing.
		if (againPlay) {
			againPlay = false;
			// The flag is cleared before posting, so repeated calls made before the reminder plays
			// are dropped as well.
			mHandler.post(new Runnable() {
				public void run() {
					new Runnable() {
						@Override
						public void run() {
							mTTSService.ttsPlay("大臂带动小臂，请用手指运球!");
							mHandler.postDelayed(new Runnable() {
								public void run() {
									againPlay = true;
								}
							}, 3522);
						}
					}.run();
				}
			});
		}
	}


	@Override
	protected void onServiceBinded(BasketballService.BasketballBinder binder) {
		// The callback is registered before the engine starts, so this activity receives the
		// events the engine then produces.
		binder.setServiceCallback_(this);
		binder.startProcessingEngine();
	}

	private void showDialog() {
		dialog = new CustomDialog(this, "训练提示",
				"现在退出数据无法保存!\n\n您确定要退出吗？", false);
		// Confirm leaves the screen, so onDestroy still records the partial session. Cancel turns
		// the switch back off.
		dialog.setShiBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});
		dialog.setFouBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ws.setChecked(false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	// 根据运球事件更新数据和柱状图
	private void updateDribbleInfo(
			final DiscreteDribbleEvent discreteDribbleEventCore) {

		// Speed is truncated to two decimals and capped at 10: 3.4567 becomes 3.45, 12.3 becomes
		// 10. Steadiness is truncated to one decimal and clamped to 0..10. Strength is passed
		// through unchanged.
		if (discreteDribbleEventCore instanceof DribbleEvent) {
			final DribbleEvent dribbleEvent = (DribbleEvent) discreteDribbleEventCore;
			final int countInRow = dribbleEvent.getDribbleCountInRow();
			final int countInTotal = dribbleEvent.getDribbleCountInTotal();
			final float speed = (int) (dribbleEvent.getInstantV() * 100) / 100f > 10f ?
										10f :
										(int) (dribbleEvent.getInstantV() * 100)  / 100f;
			final float averageV = (int) (dribbleEvent.getInRowAverageV() * 10) / 10f;
			final float maxInstantV_InRow = (int) (dribbleEvent.getMaxInstantV_InRow() * 10) / 10f;

			final float minInstantV_InRow = (int) (dribbleEvent.getMinInstantV_InRow() * 10) / 10f;

			final float tempDribbleSteadiness = (int) (dribbleEvent.getDribbleSteadiness() * 10) / 10f;

			final float strikeStrength = dribbleEvent.getConsecutiveDribbleForce_Score();

			Log.i("Dribble", "StrikeStrength:"+strikeStrength);

			final int dribbleSteadinessIndex = dribbleEvent.getDribbleSteadinessIndex();

			final float dribbleSteadiness = tempDribbleSteadiness<0f? 0f :
											(tempDribbleSteadiness>10f? 10f: tempDribbleSteadiness);

			// Values are computed on the calling thread. All counters, strings and the chart
			// change inside this posted runnable, so they are touched only on mHandler's thread.
			mHandler.post(new Runnable() {
				public void run() {

					// Each series grows by one entry per dribble with a trailing separator, for
					// example "3.45_2.1_" after two dribbles.
					strSpeed += speed + "_";

					strPower += strikeStrength + "_";

					strStabi += dribbleSteadiness +  "_";

					mMaxStrength = strikeStrength > mMaxStrength? strikeStrength : mMaxStrength;
					mMaxInstantV = speed > mMaxInstantV? speed : mMaxInstantV;
					mMaxSteadiness = dribbleSteadiness > mMaxSteadiness? dribbleSteadiness : mMaxSteadiness;
					nums++;

					// Speech cues: "start" on the first dribble, the count at 20 and every
					// multiple of 50. A speed check runs every 10 dribbles, and steadiness and
					// strength checks every 20. At 40 dribbles with speed 2, steadiness 5 and
					// strength 4, the speed and steadiness prompts are joined.
					if(nums==1){
						mTTSService.ttsPlay("计时开始：");
					}
					if (nums == 20 || nums % 50 == 0) {
						mTTSService.ttsPlay(String
								.valueOf(nums));
					}
					if (nums % 10 == 0) {
						String strToPlay="";
						if (speed < 2.5) {
							strToPlay += "加快速度！";
						}
						if (nums % 20 == 0) {
							if (dribbleSteadiness < 6) {
								strToPlay += "保持稳定！";
							}
							if (strikeStrength < 3) {
								strToPlay += "加大力量！";
							}
						}
						mTTSService.ttsPlay(strToPlay);
					}

					mDribbleStr = countInRow + "";
					mInstantVStr = speed + "";
					// Pads one-decimal speeds to two places: "3.5" becomes "3.50", while "3.45"
					// and "10.0" are unchanged.
					if (mInstantVStr.length() == 3)
						mInstantVStr += "0";
					mInstantVStr += "   /  ";

					// 第一次运球时开始计时
					if (mDribbleInfoStrs != null && !isStartTime) {
						isStartTime = true;
						// First tick after 1 ms, then one per second, so the display drops from 60
						// to 59 almost at once.
						timer.schedule(task, 1, 1000);
					}
					// Order strength, speed, steadiness matches BarView's titles and colours.
					mBarView.setBarValues(new float[] { strikeStrength, speed,
							dribbleSteadiness, });

					mBarView.setMaxBarValues(new float[] { mMaxStrength, mMaxInstantV,
							mMaxSteadiness, });
					mBarView.setTotalCount(nums);
					mBarView.setSteadinessIndex(dribbleSteadinessIndex);
					mBarView.invalidate();
				}
			});
		} else {
			// Other discrete events only raise the displayed count. Through onDribble they arrive
			// only after nums reaches 1, when the timer is already running.
			mHandler.post(new Runnable() {
				public void run() {
					nums++;
					mBarView.setTotalCount(nums);
					mBarView.invalidate();
				}
			});
		}
	}

	public void messageHandler(Message msg) {
		switch (msg.what) {
			case 0:
				// With 21 s left it announces 20 remaining, and with 6 left it announces 5.
				if (totalTime == 21) {
					mTTSService.ttsPlay(String.format( getResources().getString(R.string.surplus),String.valueOf((totalTime-1))));
				}
				if (totalTime == 6) {
					mTTSService.ttsPlay(String.format( getResources().getString(R.string.surplus),String.valueOf((totalTime-1))));
				}
				times.setText(String.format(getString(R.string.dribblecanceltrain),String.valueOf(totalTime)));
				// 结束训练，界面已销毁时不再跳转
				if (totalTime <= 0 && !isDestroyed()) {
					mDribbleInfoStrs[0] = strSpeed;
					mDribbleInfoStrs[1] = strPower;
					mDribbleInfoStrs[2] = strStabi;

					if(type>4){
						String str = Common.getPreference("DribbleText"+type,"");
						str =str + dribbleNums+"_";
						Common.setPreference("DribbleText"+type,str);
					}
					timer.cancel();
					Intent intent = new Intent(DribbleTrainUI.this,
							DribbleResultUI.class);
					intent.putExtra("dribbledata", mDribbleInfoStrs);
					intent.putExtra("totalCount", nums);
					intent.putExtra("Dribble_Train", type);
					intent.putExtra("DribbleNums", dribbleNums);
					// Seconds elapsed at the last dribble, not at timeout.
					intent.putExtra("driendtime", 60-driendtime);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
		}

	}

	static class MyHandler extends Handler {

		WeakReference<DribbleTrainUI> mActivity;

		MyHandler(DribbleTrainUI activity) {
			mActivity = new WeakReference<DribbleTrainUI>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DribbleTrainUI dribbleTrainUI = mActivity.get();
			super.handleMessage(msg);
			dribbleTrainUI.messageHandler(msg);
		}
	}
	/**
	 * Draws three bars on a baseline at half the view height. Each value is scaled by barHeight /
	 * mBarCapacity, so the current value is a solid bar and the session maximum a faint bar with a
	 * marker line.
	 */
	public class BarView extends View {
		private int mStrokeWidth = 100;
		private int mTextSize = 40;
		private static final int STROKE_WIDTH = 2;
		private String mStrTime = "次";
		private float mBarCapacity = 100f;
		private int mStartY = 900;
		private float[] mBarValues = { 0, 0, 0 };
		private String[] mBarTitles = { "力量", "速度", "稳定" };
		private float[] mMaxBarValues = { 0, 0, 0 };
		private int[] BAR_COLOR = { Color.RED, Color.YELLOW, Color.GREEN };
		RectF mRectF = new RectF(0, 0, 0, 0);
		private int mTotalCount;
		private int mSteadinessIndex;

		private TextPaint mTextPaint = new TextPaint();
		private Paint mPaint;

		public BarView(Context context) {
			super(context);

			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(mTextSize);

			mPaint = new Paint();
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(STROKE_WIDTH);
		}

		public void setBarCapacity(float barCapacity) {
			mBarCapacity = barCapacity;
		}

		public int getStartY() {
			return mStartY;
		}

		public void setStartY(int startY) {
			mStartY = startY;
		}

		public void setBarValues(float[] barv) {
			mBarValues = barv;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Layout by ninths of the width. With width 900 and height 1200, bars are 100 wide at
			// x 200, 400 and 600, the gap is 12.5 and grid lines run from 162.5 to 737.5. The
			// baseline sits at 600, bars are 400 high, and one unit is 40 px.
			mStartY = getHeight() / 2;
			final float barWidth = getWidth() / 9;
			final float barHeight = getHeight() / 3;
			final float barRate = barHeight / mBarCapacity;

			final float gapWidth = barWidth / 8;
			float barLeftX = barWidth * 2;
			final float startX = barLeftX - gapWidth*3;
			final float stopX = barLeftX + barWidth * 5 + gapWidth*3;
			mPaint.setColor(Color.GRAY);

			mTextPaint.setColor(Color.LTGRAY);
			mTextPaint.setTextSize(mTextSize);
			mPaint.setStrokeWidth(1);
			int barLineNum = 5;
			// Five grid lines, one fifth of the bar height apart and labelled 2, 4 to 10. The
			// labels match the scale only when capacity is 10, as the activity sets.
			float barLineStep = barHeight / barLineNum;
			float barLineY = mStartY - barLineStep;

			for (int i = 0; i < barLineNum; i++) {
				canvas.drawLine(startX, barLineY - i * barLineStep, stopX, barLineY
						- i * barLineStep, mPaint);
				canvas.drawText(String.valueOf((i+1)*2), startX - mTextSize, barLineY - i * barLineStep,
						mTextPaint);
			}
			for (int i = 0; i < mBarValues.length; i++) {
				mPaint.setColor(Color.DKGRAY);
				mPaint.setAlpha(100);
				canvas.drawRect(barLeftX - gapWidth, mStartY - barHeight - gapWidth,
						barLeftX + barWidth + gapWidth, mStartY, mPaint);
				
				// Faint maximum bar first, then the opaque current bar over it, then a thick line
				// at the maximum with its value to the right and the current value above the bar.
				mPaint.setColor(BAR_COLOR[i]);
				mPaint.setAlpha(50);
				canvas.drawRect(barLeftX, mStartY - mMaxBarValues[i] * barRate, barLeftX
								+ barWidth, mStartY, mPaint);

				mPaint.setAlpha(255);
				canvas.drawRect(barLeftX, mStartY - mBarValues[i] * barRate, barLeftX
						+ barWidth, mStartY, mPaint);
				mPaint.setStrokeWidth(3);
				canvas.drawLine(barLeftX-gapWidth ,mStartY - mMaxBarValues[i] * barRate ,
						barLeftX + barWidth+gapWidth, mStartY - mMaxBarValues[i] * barRate , mPaint);

				mTextPaint.setTextSize(mTextSize);
				mTextPaint.setColor(BAR_COLOR[i]);
				canvas.drawText(String.valueOf(mMaxBarValues[i]), barLeftX + barWidth +gapWidth+mTextSize,
						mStartY - mMaxBarValues[i] * barRate, mTextPaint);
				mTextPaint.setColor(BAR_COLOR[i]);
				canvas.drawText(String.valueOf(mBarValues[i]), barLeftX + barWidth
						/ 2, mStartY - mBarValues[i] * barRate - mTextSize/5, mTextPaint);

				// Red disc on the steadiness bar's left edge at index × step / 2 above the
				// baseline. This puts index 6 at value 6: 6 × 80 / 2 = 240 px, or 6 units of 40
				// px.
				if( i == 2 && mSteadinessIndex > 0){
					mPaint.setColor(Color.RED);
					mPaint.setAlpha(255);
					float radius = barWidth/6;
					mRectF.set( barLeftX - radius , mStartY - mSteadinessIndex*barLineStep/2 - radius,
								barLeftX + radius , mStartY - mSteadinessIndex*barLineStep/2 + radius );
					canvas.drawOval( mRectF , mPaint);
					mTextPaint.setColor(Color.LTGRAY);
					mTextPaint.setTextSize(radius * 2);
					canvas.drawText(String.valueOf(mSteadinessIndex), barLeftX, mStartY - mSteadinessIndex*barLineStep/2 + radius*3/4, mTextPaint);
				}
				int barTitleSize = 50;
				mTextPaint.setTextSize(barTitleSize);
				canvas.drawText(String.valueOf(mBarTitles[i]), barLeftX
						+ barWidth / 2, mStartY + barTitleSize, mTextPaint);

				// Bars sit two bar widths apart, leaving one bar width of space between them.
				barLeftX += barWidth * 2;
			}

			mTextPaint.setColor(Color.LTGRAY);
			mPaint.setColor(Color.rgb(231, 101, 26 ));
			mPaint.setStrokeWidth(5);
			// Thick baseline labelled 0. The total dribble count is then drawn large beneath it,
			// with text size 0.8 of the bar height.
			canvas.drawLine(startX, mStartY, stopX, mStartY, mPaint);
			canvas.drawText(String.valueOf(0), startX - mTextSize, mStartY,
					mTextPaint);
			mTextPaint.setColor(Color.RED);
			mTextPaint.setTextSize(barHeight*0.8f);
			canvas.drawText(String.valueOf(mTotalCount), getWidth() / 2,
					mStartY + barHeight*0.8f, mTextPaint);
		}

		public void setMaxBarValues(float[] mMaxBarValues) {
			this.mMaxBarValues = mMaxBarValues;
		}

		public void setTotalCount(int totalCount) {
			this.mTotalCount = totalCount;
		}

		public void setBarTitles(String[] barTitles) {
			this.mBarTitles = barTitles;
		}

		public void setSteadinessIndex(int steadinessIndex) {
			this.mSteadinessIndex = steadinessIndex;
		}
	}

}
