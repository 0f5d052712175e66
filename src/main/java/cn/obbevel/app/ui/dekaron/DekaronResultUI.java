/*
 * Shows the result screen of a timed challenge, built from event arrays passed in the launching
 * Intent. showFinishResult scans the event types and elapsed times to get pass count, release
 * time, time left and longest hold. It draws them through the inner InfoView, speaks a summary
 * after 500 ms and allows a restart after 2000 ms. With a network, sendData posts the result; the
 * first successful reply calls selectUnLoad, and localUpload and sendData then walk the unsent
 * local rows through the shared cursor, count and pos fields. onDestroy stores the same values
 * locally and closes the cursor and database.
 */
package cn.obbevel.app.ui.dekaron;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.ui.base.BleProfileServiceReadyNonFuncActivity;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.ProgressBarNewView;

import com.alibaba.fastjson.JSONObject;
import com.bellaza.basketball.services.basketball.basketballevent.DiscreteDribbleEvent;
import com.bellaza.basketball.services.basketball.basketballevent.DribbleEvent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class DekaronResultUI extends BleProfileServiceReadyNonFuncActivity implements
		View.OnClickListener {
	/**
	 * Page name handed to the analytics page start and end calls in onResume and onPause.
	 */
	private String pageName = "DekaronResultUI";
	private Context mContext;
	/**
	 * Stays false until the 2000 ms runnable in showFinishResult runs, so backToCountDownActivity
	 * ignores dribbles and the again button before then; if showFinishResult returns early it
	 * never becomes true.
	 */
	private boolean mAllowReGame = false;
	private ProgressBarNewView mProgressBarView;
	private TextView title, leftbtn, sharename, sharetime;
	private RelativeLayout nativelayout;
	private InfoView mInfoView;
	private ArrayList<Integer> mEventVctr;
	/**
	 * Parallel to mEventTypes: the same index pairs an elapsed time in ms with a Milestone code,
	 * and showFinishResult requires equal lengths.
	 */
	private int[] mTimeElapsings;
	private int[] mEventTypes;
	private Button exitbtn, againbtn;
	/**
	 * Challenge length in ms, 5000 when the extra is absent; it is also the progress bar maximum.
	 */
	private int mTimeCountSet_MS;
	private FrameLayout resultlayout;
	private LinearLayout sharelayout;
	private TextView sharebtn;
	private ImageView mImgChallengeResult;
	/**
	 * Becomes true only when showFinishResult finds a FIRE milestone.
	 */
	private boolean mShotSuccess;
	private BallDB DB;
	/**
	 * Captured once in initViews and used as the save date for both the upload and the local
	 * insert.
	 */
	private String time;
	/**
	 * True until the first successful upload reply reaches selectUnLoad; after that, successful
	 * replies advance through the local backlog instead.
	 */
	private boolean isnewest = true;
	private Cursor cursor;
	/**
	 * count is the row count of the unsent-rows cursor, and pos is the row currently being sent.
	 */
	private int count = 0, pos;
	/**
	 * Six values for the right column, also sent and stored; indices 2 and 4 are never assigned
	 * here and stay null, and index 1 is only set on success.
	 */
	String[] strRight = new String[6];
	private String putinnum = "0";

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.dekaron_result_ui);
		mContext = this;
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(mContext);
	}
	@Override
	public void onDestroy(){
		// Stops any speech the delayed summary started before the activity is torn down.
		mTTSService.ttsStop();
		super.onDestroy();
		// Runs on every destroy with whatever showFinishResult filled in; if it returned early,
		// every strRight entry is null.
		DB.insertDekaron(Common.DEKARONTYPE, String.valueOf(mShotSuccess),
				strRight[0], strRight[1], strRight[2], strRight[3],
				strRight[4], strRight[5], time, putinnum);
		Common.closeCursor(cursor);
		Common.closeDB(DB);
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		nativelayout = (RelativeLayout) findViewById(R.id.native_layout);
		sharename = (TextView) findViewById(R.id.share_name);
		sharetime = (TextView) findViewById(R.id.share_time);
		exitbtn = (Button) findViewById(R.id.train_dekaron_exti);
		againbtn = (Button) findViewById(R.id.train_dekaron_aggin);
		resultlayout = (FrameLayout) findViewById(R.id.dekaron_reslayout);
		sharelayout = (LinearLayout) findViewById(R.id.dekaron_layout);
		sharebtn = (TextView) findViewById(R.id.dekaron_share);
		// Opened here and closed in onDestroy after the insert.
		DB = new BallDB(getApplicationContext());
		time = Common.getDateTime();
		title.setText(getResources().getString(R.string.juesha));
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		title.setOnLongClickListener(mSaveLastLogListener);

		mImgChallengeResult = (ImageView) findViewById(R.id.img_challenge_result);
		Intent intent = getIntent();
		mEventVctr = intent.getIntegerArrayListExtra("mEventVector");
		mTimeElapsings = intent.getIntArrayExtra("TimeElapsings");
		mEventTypes = intent.getIntArrayExtra("EventTypes");
		Log.i(this.getClass().getSimpleName(), "size :" + mTimeElapsings.length
				+ " " + mEventTypes.length);
		mTimeCountSet_MS = intent.getIntExtra("TimeCountSet_MS", 5000);
		FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		sharename.setText(Common.getPreference(Common.USERNAME, "Ball"));
		// Shows the first 16 characters of the timestamp.
		sharetime.setText(time.substring(0, 16));
		mProgressBarView = new ProgressBarNewView(this);
		mProgressBarView.setStartY(95);
		// Using the challenge length as the maximum makes a full bar span the whole challenge.
		mProgressBarView.setMaxProgress(mTimeCountSet_MS);
		mProgressBarView.setEventVctr(mEventVctr);
		mProgressBarView.setLayoutParams(progressBarParams);
		resultlayout.addView(mProgressBarView);

		mInfoView = new InfoView(DekaronResultUI.this);
		// Cleared so nothing draws until showFinishResult supplies strings.
		mInfoView.clear();
		mInfoView.setStartY(250);
		FrameLayout.LayoutParams infoViewParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mInfoView.setLayoutParams(infoViewParams);
		resultlayout.addView(mInfoView);

		exitbtn.setOnClickListener(this);
		againbtn.setOnClickListener(this);
		sharebtn.setOnClickListener(this);
		leftbtn.setOnClickListener(this);

		// Must come after both views are added, since it sets their start positions and text.
		showFinishResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dekaron_share:// 分享
			// Sharing only proceeds when Common's share-target check passes; otherwise the click
			// does nothing.
			if (Common.isWeixinAvilible(getApplication())) {
				uploadSharePic();
			}
			break;

		case R.id.train_dekaron_exti:// 退出
			finish();
			break;
		case R.id.train_dekaron_aggin:// 再来一次
			backToCountDownActivity();
			break;
		case R.id.ntt_left:
			finish();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * True when the event at index came later than the first event plus the challenge length, e.g.
	 * first at 1000, length 5000, event at 6500 gives true.
	 */
	private boolean isEventTimeOut(int index) {
		return mTimeElapsings != null && mTimeElapsings.length >= index
				&& mTimeElapsings[index] > mTimeElapsings[0] + mTimeCountSet_MS;
	}

	@Override
	public void onDribble(DiscreteDribbleEvent event) {
		super.onDribble(event);
		// Any DribbleEvent asks for a restart, which backToCountDownActivity still gates on
		// mAllowReGame.
		if (event instanceof DribbleEvent)
			backToCountDownActivity();
	}

	private void backToCountDownActivity() {
		if (mAllowReGame) {
			Intent intent = new Intent(DekaronResultUI.this,
					DekaronCountDownUI.class);
			// Passes the length in whole seconds, e.g. 5000 ms becomes 5; finish keeps Back from
			// returning here.
			intent.putExtra("TimeSelected", mTimeCountSet_MS / 1000);
			startActivity(intent);
			finish();
		}
	}

	private void showFinishResult() {
		// Nothing is shown, spoken or uploaded unless both arrays exist, match in length and are
		// non-empty.
		if (mTimeElapsings == null || mEventTypes == null
				|| mTimeElapsings.length != mEventTypes.length) {
			return;
		} else if (mTimeElapsings.length == 0) {
			return;
		}

		int length = mTimeElapsings.length;

		int passCount = 0;
		int releaseTime_MS = 0;
		int timeLeft_MS = 0;
		int maxKeepBall_MS = 0;

		for (int it_Index = 0; it_Index < length; ++it_Index) {
			if (mEventTypes[it_Index] == Milestone.PASS) {
				++passCount;
			} else if (mEventTypes[it_Index] == Milestone.FIRE) {
				// Release time is the gap to the previous event, e.g. 3200 then 4100 gives 900 ms;
				// a later FIRE overwrites an earlier one, and a FIRE at index 0 leaves 0.
				mShotSuccess = true;
				if (it_Index > 0)
					releaseTime_MS = mTimeElapsings[it_Index]
							- mTimeElapsings[it_Index - 1];
			} else if (mEventTypes[it_Index] == Milestone.HIT_RIM) {
				// Elapsed values are treated as offsets from the start, e.g. length 5000 and rim
				// hit at 4600 leaves 400 ms.
				timeLeft_MS = mTimeCountSet_MS - mTimeElapsings[it_Index];
			}

			// Hold time is the gap to the next event; a catch that is the last event counts as 0,
			// and only the largest gap is kept.
			if (mEventTypes[it_Index] == Milestone.CATCH
					|| mEventTypes[it_Index] == Milestone.CATCH_IN) {
				int keepBallTime = 0;
				if (it_Index < mEventTypes.length -1 )
					keepBallTime = mTimeElapsings[it_Index + 1]
							- mTimeElapsings[it_Index];
				if (maxKeepBall_MS < keepBallTime)
					maxKeepBall_MS = keepBallTime;
			}
		}
		// Screens exactly 720 pixels wide get the m image variants here and text size 40 in
		// InfoView.
		int screenWidth = ScreenUtils.getScreenWidth(getApplicationContext());
		if (mShotSuccess) {
			// The info block starts at y 255 on success and 280 on failure.
			mInfoView.setStartY(255);
			mInfoView.invalidate();
			if (screenWidth == 720) {
				mImgChallengeResult
						.setImageResource(R.drawable.dekaron_end_topimgm);
			} else {
				mImgChallengeResult
						.setImageResource(R.drawable.dekaron_end_topimg);
			}
		} else {
			if (screenWidth == 720) {
				mImgChallengeResult
						.setImageResource(R.drawable.dekaron_end_failimgm);
			} else {
				mImgChallengeResult
						.setImageResource(R.drawable.dekaron_end_failimg);
			}
			mInfoView.setStartY(280);
			mInfoView.invalidate();
		}

		// Only indices 0, 1, 3 and 5 are set; InfoView skips null entries and always skips index
		// 4.
		final String[] strLeft = new String[6];
		String resultStr = "挑战" + (mShotSuccess ? "成功！" : "失败！\n出手超时！");
		if (mShotSuccess) {
			resultStr += StrToSpeak.RELEASE_TIME
					+ String.valueOf((releaseTime_MS / 1000.0))
					+ StrToSpeak.SECOND + StrToSpeak.TIME_LEFT
					+ String.valueOf((timeLeft_MS / 1000.0))
					+ StrToSpeak.SECOND;
			strLeft[0] = Result.RELEASE_TIME;
			strLeft[1] = Result.TIME_LEFT;
			// Dividing by 1000.0 keeps fractions, e.g. 900 ms becomes 0.9 followed by the seconds
			// label.
			strRight[0] = String.valueOf((releaseTime_MS / 1000.0))
					+ Result.SECOND;
			strRight[1] = String.valueOf((timeLeft_MS / 1000.0))
					+ Result.SECOND;
		} else {
			// On failure index 0 is an empty string, not null, so InfoView still spends a blank
			// row on it before pass count and longest hold.
			strLeft[0] = "";
			strRight[0] = "";
		}

		resultStr += StrToSpeak.PASS_COUNT
				+ String.valueOf(passCount)
				+ StrToSpeak.TIME_CI
				+ StrToSpeak.KEEP_BALL_TIME_MAX
				+ String.valueOf(maxKeepBall_MS / 1000.0) + StrToSpeak.SECOND
				+ StrToSpeak.FIVE_DRIBBLE_RESTART;

		strLeft[3] = Result.PASS_COUNT;
		strLeft[5] = Result.KEEP_BALL_TIME_MAX;

		strRight[3] = String.valueOf(passCount) + Result.TIME_CI;
		strRight[5] = String.valueOf(maxKeepBall_MS / 1000.0) + Result.SECOND;

		final String strToSpeak = resultStr;
		// Speech starts 500 ms after the screen is filled in.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTTSService.ttsPlay(strToSpeak);
			}
		}, 500);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAllowReGame = true;
			}
		}, 2000);

		// The setters keep the array references, so InfoView draws whatever strLeft and strRight
		// hold at draw time.
		mInfoView.clear();
		mInfoView.setLeftStrings(strLeft);
		mInfoView.setRightStrings(strRight);
		mInfoView.setVisibility(View.VISIBLE);
		mInfoView.invalidate();
		// isnewest is still true on this first call, so the result is posted whenever a network is
		// present.
		if (isnewest && Common.isConnectNet(getApplicationContext()))
			sendData("", Common.DEKARONTYPE, String.valueOf(mShotSuccess),
					strRight[0], strRight[1], strRight[2], strRight[3],
					strRight[4], strRight[5], time);

	}

	/**
	 * Draws three text columns, left-aligned at a twelfth of the width, centred, and right-aligned
	 * a twelfth from the right edge; each column restarts at mStartY and moves down per drawn
	 * entry, e.g. width 1080 gives x 90 and 990 with rows 66 apart.
	 */
	private class InfoView extends View {
		private float mStartY = 1200;
		TextPaint mTextPaint = new TextPaint();
		private String[] mLeftStrings = new String[0];
		private String[] mCenterStrings = new String[0];
		private String[] mRightStrings = new String[0];
		private float mTextSize = 60.0f;
		/**
		 * Computed once from the initial size, 60 giving 6; setTextSize later leaves it unchanged.
		 */
		private float mTextSpace = mTextSize / 10;

		public void setStartY(float StartY) {
			this.mStartY = StartY;
		}

		public InfoView(Context context) {
			super(context);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextSize(mTextSize);
		}

		public void setCenterStrings(String[] strings) {
			mCenterStrings = strings;
		}

		public void setTextSpace(float space) {
			mTextSpace = space;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float x_left = getWidth() / 12;
			float x_center = getWidth() / 2;
			float x_right = getWidth() - x_left;
			float y = mStartY;

			mTextPaint.setColor(getResources().getColor(R.color.tuhuang));
			mTextPaint.setTextAlign(Paint.Align.LEFT);
			int screenWidth = ScreenUtils
					.getScreenWidth(getApplicationContext());
			// Only the painted size drops to 40; the row step still uses mTextSize, so rows stay
			// 66 apart.
			if (screenWidth == 720) {
				mTextPaint.setTextSize(40);
			}
			for (int index = 0; index < mLeftStrings.length; ++index) {
				String s = mLeftStrings[index];
				// Index 4 is skipped in every column regardless of content.
				if (s == null || index == 4)
					continue;
				canvas.drawText(s, x_left, y, mTextPaint);
				y += mTextSize + mTextSpace;
			}
			y = mStartY;

			mTextPaint.setColor(getResources().getColor(R.color.tuhuang));
			mTextPaint.setTextAlign(Paint.Align.CENTER);

			for (int index = 0; index < mCenterStrings.length; ++index) {
				String s = mCenterStrings[index];
				if (s == null || index == 4)
					continue;
				canvas.drawText(s, x_center, y, mTextPaint);
				y += mTextSize + mTextSpace;
			}
			y = mStartY;

			mTextPaint.setColor(Color.LTGRAY);
			mTextPaint.setTextAlign(Paint.Align.RIGHT);

			for (int index = 0; index < mRightStrings.length; ++index) {
				String s = mRightStrings[index];
				if (s == null || index == 4)
					continue;
				canvas.drawText(s, x_right, y, mTextPaint);
				y += mTextSize + mTextSpace;
			}
		}

		public void setLeftStrings(String[] strings) {
			mLeftStrings = strings;
		}

		public void setRightStrings(String[] strings) {
			mRightStrings = strings;
		}

		public void setTextSize(float Size) {
			this.mTextSize = Size;
		}

		public void clear() {
			mLeftStrings = new String[0];
			mCenterStrings = new String[0];
			mRightStrings = new String[0];
		}
	}

	/**
	 * Labels drawn in the left column, paired with values built in showFinishResult.
	 */
	private static class Result {
		private static String DRIBBLE_COUNT = "运球次数:";
		private static String PASS_COUNT = "传球次数:";
		private static String KEEP_BALL_TIME_MAX = "最长持球时间:";
		private static String RELEASE_TIME = "出手时间:";
		private static String TIME_LEFT = "留给对手时间:";
		private static String ASSIST = "助攻:";
		private static String SECOND = "秒";
		private static String TIME_CI = "次";
		private static String AUTO_START = "传接球自动开始计时!";
	}

	/**
	 * Spoken counterparts of the labels, with separators so the summary reads as one sentence.
	 */
	private static class StrToSpeak {
		private static String DRIBBLE_COUNT = "运球";
		private static String PASS_COUNT = "传球";
		private static String KEEP_BALL_TIME_MAX = "最长持球时间";
		private static String RELEASE_TIME = "出手时间";
		private static String TIME_LEFT = "留给对手时间";
		private static String ASSIST = "助攻一次;";
		private static String SECOND = "秒；";
		private static String TIME_CI = "次；";
		private static String AUTO_START = "传接球自动开始计时";
		private static String FIVE_DRIBBLE_RESTART = "。连续拍球五次重新开始挑战!";
	}

	/**
	 * Negative codes stored in mEventTypes, compared in showFinishResult.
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

	// 网络
	private void sendData(final String id, final String type,
			final String issuccess, final String releasetime,
			final String opponent, final String assists, final String passball,
			final String dirbble, final String holding, final String time) {
		// Argument order maps strRight 0 to 5 onto releasetime, opponent, assists, passball,
		// dirbble and holding; id is used only to mark a backlog row after success.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.ID);
		params.addBodyParameter(BallURL.token, BallURL.TOKEN);
		params.addBodyParameter("type", type);
		params.addBodyParameter("issuccess", issuccess);
		params.addBodyParameter("releasetime", releasetime);
		params.addBodyParameter("opponent", opponent);
		params.addBodyParameter("assists", assists);
		params.addBodyParameter("passball", passball);
		params.addBodyParameter("dirbble", dirbble);
		params.addBodyParameter("holding", holding);
		params.addBodyParameter("savedate", time);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, BallURL.DEKARON, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Replies arriving after onDestroy are dropped, since the database and
						// cursor are closed by then.
						if (isDestroyed()) return;
						String result = String.valueOf(responseInfo.result);
						if (result != null) {
							JsonDataBean data = JSONObject.parseObject(result,
									JsonDataBean.class);
							// The first success switches to the backlog via selectUnLoad; later
							// successes mark the row with this id uploaded, advance pos and send
							// the next row.
							if (data.getStatus().equals(BallURL.STATUS)) {

								Common.ISUPLOAD = true;
								if (isnewest)
									selectUnLoad();
								else if (count > 0) {
									DB.ExecSQL("update dekaron set isupload = 'true' where id = "
											+ id);
									pos++;
									localUpload();
								}
							}
						}
					}

					// A failure ends the backlog chain, because only onSuccess calls localUpload
					// again.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	// 查询本地未上传数据
	private void selectUnLoad() {
		// Cleared first so every later success takes the backlog branch in sendData.
		isnewest = false;
		// Picks this user's rows whose isupload column holds the text false.
		cursor = DB.selectSQL("select * from dekaron where uid='"
				+ Common.ID + "' and isupload='false';");
		count = cursor.getCount();
		if (count > 0) {
			pos = 0;
			if (Common.isConnectNet(getApplicationContext())) // 网络
				localUpload();
		}
	}

	// 本地未上传数据
	private void localUpload() {
		if (pos < count) {
			cursor.moveToPosition(pos);
			// Takes the id from column 0, the type from column 4, the six values from columns 5 to
			// 10 and the save date from column 2.
			sendData(cursor.getString(0), cursor.getString(4),
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(2));
		}
	}

	// 上传分享图
	private void uploadSharePic() {
		// Without external storage only a toast is shown.
		if (!Common.ExistSDCard()) {
			showToastShort(getString(R.string.nosdcare));
		} else {
			final String path = Common.getTemporPath();
			// Hides the buttons and native layout so the captured bitmap leaves them out; they are
			// shown again right after the upload starts, since capture is already done.
			nativelayout.setVisibility(View.GONE);
			sharebtn.setVisibility(View.INVISIBLE);
			exitbtn.setVisibility(View.INVISIBLE);
			againbtn.setVisibility(View.INVISIBLE);
			Bitmap bitmap = Common.compressImage(Common
					.getBitmapByView(sharelayout));
			boolean issave = Common.savePic(bitmap, path);
			if (issave) {
				RequestParams params = new RequestParams();
				params.addBodyParameter(BallURL.token, BallURL.TOKEN);
				params.addBodyParameter("file", new File(path));
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, BallURL.UPLOADSHARE, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = String.valueOf(responseInfo.result);
								JsonDataBean data = JSONObject.parseObject(result,
										JsonDataBean.class);
								// The server returns the stored file name in msg, which is
								// appended to the share base URL; the temporary image is deleted
								// only on this path.
								if (data.getStatus().equals(BallURL.STATUS)) {
									String filename = data.getMsg();
									String description = String.format(
											getResources().getString(R.string.share_dekaron), Common.DEKARONTYPE);
									shareWX(description, null, BallURL.SHARE + filename);
									File file = new File(path);
									if (file.exists()) {
										file.delete();
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Log.i("TAG", msg);
							}
						});
			}
			sharebtn.setVisibility(View.VISIBLE);
			exitbtn.setVisibility(View.VISIBLE);
			againbtn.setVisibility(View.VISIBLE);
			nativelayout.setVisibility(View.VISIBLE);
		}
	}
}
