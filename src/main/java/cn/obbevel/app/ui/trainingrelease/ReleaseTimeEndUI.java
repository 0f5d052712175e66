/*
 * Shows the results of a release-time shooting session passed in through the intent: a combined
 * score as text and as a ring, the average release time, the angle, backspin and spin-axis values,
 * and a line chart for each per-shot array. When online, it posts these results to the server.
 * After a success status it queries local releasetime rows still marked isupload='false' and posts
 * them one at a time; each success marks that row and sends the next. The session itself is
 * written to the local database in onDestroy. The share button captures the scroll view as an
 * image, uploads it and passes the returned link to shareWX.
 */
package cn.obbevel.app.ui.trainingrelease;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.ui.others.HistoryData;
import cn.obbevel.app.ui.trainingshoot.ShootBallStartUI;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CircleViewGResult;
import cn.obbevel.widgets.CircleViewGary;
import cn.obbevel.widgets.CircleViewResult;
import cn.obbevel.widgets.LineView;

import com.alibaba.fastjson.JSONObject;
import com.bellaza.basketball.services.basketball.NativeSupport;
import com.bellaza.basketball.stats.Stats;
import com.bellaza.basketball.stats.basictraining.ShotStats;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 投篮完之后的显示界面;
 * 
 */
public class ReleaseTimeEndUI extends BaseActivity {
	private TextView houxuan, jiaodu, selltime, xuanzhuan;
	private TextView title, leftbtn, sharename, sharetime;
	private LinearLayout layouttop, layoutcenter, layoutbottom;
	private FrameLayout layout;
	private Button exitbtn, againbtn;

	private float[] mReleaseTimes;
	protected int[] mShotAngles;
	protected int[] BackSpins;
	protected int[] SpinAxes;
	private String jdstr, hxstr, xzstr,avertime;

	private RelativeLayout nativelayout;
	private TextView sharebtn;
	private ScrollView scrollview;
	private String time;

	private BallDB DB;
	private Cursor cursor;
	private Context mContext;
	private String pageName = "ReleaseTimeEndUI";

	/**
	 * True while sendData is posting this session's own results; selectUnLoad clears it, so every
	 * later success is handled as a backlog row.
	 */
	private boolean isnewest = true; // 判断是否为最新结果

	/**
	 * count is the number of rows in the backlog cursor and pos is the index of the row being
	 * sent.
	 */
	private int count = 0, pos;
	private String putinnum = "0";
	/**
	 * Filled from the intent extra "whenlong" and stored with the session in onDestroy.
	 */
	private String whenlong = "";

	/**
	 * Built in initViews from the same strings shown on screen and read aloud by speakScore.
	 */
	private String speakStr = "";
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.training_selltime_endui);
		mContext = this;
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(mContext);
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(mContext);
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The session row is inserted only here, when the screen is destroyed, so it is not part
		// of the backlog query run earlier. The cursor and DB are closed after the insert because
		// the insert uses DB.
		DB.insertRealease(Common.TYPE_RELEASE, jdstr, hxstr, xzstr, avertime,
				time, putinnum, whenlong);
		Common.closeCursor(cursor);
		Common.closeDB(DB);

	}

	private void initViews() {
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		nativelayout = (RelativeLayout) findViewById(R.id.native_layout);
		sharename = (TextView) findViewById(R.id.share_name);
		sharetime = (TextView) findViewById(R.id.share_time);
		layout = (FrameLayout) findViewById(R.id.selltime_framelayout);
		selltime = (TextView) findViewById(R.id.selltiem);
		jiaodu = (TextView) findViewById(R.id.selltime_jiaodu);
		houxuan = (TextView) findViewById(R.id.selltime_houxuan);
		xuanzhuan = (TextView) findViewById(R.id.selltime_xuanzhuan);

		layouttop = (LinearLayout) findViewById(R.id.release_end_layouttop);
		layoutcenter = (LinearLayout) findViewById(R.id.release_end_layoutcenter);
		layoutbottom = (LinearLayout) findViewById(R.id.release_end_layoutbottom);

		exitbtn = (Button) findViewById(R.id.selltime_exti);
		againbtn = (Button) findViewById(R.id.selltime_aggin);
		scrollview = (ScrollView) findViewById(R.id.release_scrollview);
		sharebtn = (TextView) findViewById(R.id.release_share);
		// History is wired before the result checks below, so it works even when the result arrays
		// are missing.
		findViewById(R.id.release_history).setOnClickListener(v -> gotoHistory());
		DB = new BallDB(getApplicationContext());
		time = Common.getDateTime();
		sharename.setText(Common.getPreference(Common.USERNAME, "Ball"));
		// Only the first 16 characters of the timestamp are displayed; the full string is what
		// gets saved and uploaded.
		sharetime.setText(time.substring(0, 16));
		title.setText(getResources().getString(R.string.selltime));
		title.setOnLongClickListener(mSaveLastLogListener);
		int screenW = ScreenUtils.getScreenWidth(getApplicationContext());

		// 背景灰色块;
		if (screenW == 720) {
			int circleGW = 50;
			int circleGH = 450;
			CircleViewGResult ringBottom = new CircleViewGResult(
					getApplicationContext(), circleGW, circleGH);
			layout.addView(ringBottom);
		} else {
			CircleViewGary ringBottom = new CircleViewGary(
					getApplicationContext(), 150, 650);
			layout.addView(ringBottom);
		}
		Intent intent = getIntent();
		whenlong = intent.getStringExtra("whenlong");
		mReleaseTimes = intent.getFloatArrayExtra("ReleaseTimes");
		// All four arrays must be present. If any one is missing, nothing is computed, no button
		// listeners besides history are set, nothing is uploaded or spoken, and the text views
		// keep their layout values.
		if (mReleaseTimes != null) {
			mShotAngles = intent
					.getIntArrayExtra("ShotAngles");
			if (mShotAngles != null) {
				BackSpins = intent.getIntArrayExtra("BackSpins");
				if (BackSpins != null) {
					SpinAxes = intent.getIntArrayExtra("SpinAxes");
					if (SpinAxes != null) {
						
						float reTimeAverage = Stats.getAverage(mReleaseTimes);// 平均出手时间
						// Rounds to two decimals, for example 0.456 becomes 45.6, then 46, then
						// 0.46.
						float roundedAverage = Math
								.round(100.0F * reTimeAverage) / 100.0F;// 带2位小数点
						avertime = String.valueOf(roundedAverage);
						ShotStats shotStats = new ShotStats(new double[][] {
								convertToDoubleArray(mShotAngles),
								convertToDoubleArray(BackSpins),
								convertToDoubleArray(SpinAxes) });

						Stats.calculate_AVEDEV(convertToDoubleArray(mReleaseTimes));

						// One decimal, e.g. 47.26 → 472.6 → 473 → 47.3; the score below takes
						// the rounded average time and the last two of these.
						float jdfloat = Math.round(shotStats
								.getAngleAverage() * 10.0) / 10.0F;
						float hxfloat = Math.round(shotStats
								.getRevRankingScoreSum() * 10.0) / 10.0F;
						float xzfloat = Math.round(shotStats
								.getSpinAxisRankingScoreSum() * 10.0) / 10.0F;
						double releaseScore = NativeSupport.getReleaseTime_Score(
								Double.valueOf(roundedAverage), Double.valueOf(hxfloat),
								Double.valueOf(xzfloat));

						// The score is cut, not rounded, to 5 characters when it is longer than 4:
						// 78.123456 shows as "78.12", 100.0 stays "100.0" and 78.5 is kept whole.
						String resultsell = String.valueOf(releaseScore);
						if (resultsell.length() > 4) {
							resultsell = resultsell.substring(0, 5);
						}
						
						jdstr = String.valueOf(jdfloat);
						hxstr = String.valueOf(hxfloat);
						xzstr = String.valueOf(xzfloat);
						
						selltime.setText(resultsell);
						jiaodu.setText(jdstr);
						houxuan.setText(hxstr);
						xuanzhuan.setText(xzstr);
						speakStr="您的平均出手时间"+avertime+"秒，出手角度："+jdstr+"度，后旋质量："+hxstr+"级，旋转质量："+xzstr+"级";
						// Y-axis labels shared by all three charts, which all use the same fixed 0
						// to 100 range.
						String[] arrY = new String[] { "25", "50", "75", "100" };

						if (mShotAngles != null) {
							List<Float> list = intArrToFloat(mShotAngles);
							LineView chartview = new LineView(
									getApplicationContext(), list);
							chartview.setMaxValue(100);
							chartview.setMinValue(0);
							chartview.setTexts(Arrays.asList(arrY));
							layouttop.addView(chartview);
						}

						if (BackSpins != null) {
							List<Float> list = intArrToFloat(BackSpins);
							LineView chartview = new LineView(
									getApplicationContext(), list);
							chartview.setMaxValue(100);
							chartview.setMinValue(0);
							chartview.setTexts(Arrays.asList(arrY));
							layoutcenter.addView(chartview);
						}

						if (SpinAxes != null) {
							List<Float> list = intArrToFloat(SpinAxes);
							LineView chartview = new LineView(
									getApplicationContext(), list);
							chartview.setMaxValue(100);
							chartview.setMinValue(0);
							chartview.setTexts(Arrays.asList(arrY));
							layoutbottom.addView(chartview);
						}

						CircleViewResult ringtop = new CircleViewResult(
								getApplicationContext());
						// The (int) cast drops the fraction, so a score of 78.9 draws as 78.
						ringtop.setProgress((int) releaseScore);
						layout.addView(ringtop);

						// button部分;
						leftbtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ReleaseTimeEndUI.this.finish();
							}
						});
						exitbtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ReleaseTimeEndUI.this.finish();
							}
						});
						// Restarts shooting with shoot_sell="sell" and closes this screen, which
						// triggers onDestroy and saves the session.
						againbtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										ShootBallStartUI.class);
								intent.putExtra("shoot_sell", "sell");
								startActivity(intent);
								finish();
							}
						});
						sharebtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sharing runs only when isWeixinAvilible returns true; otherwise
								// the tap does nothing.
								if (Common
										.isWeixinAvilible(getApplication())) {
									uploadSharePic();
								}
							}
						});

						// isnewest is still true here, so this first sendData posts the current
						// session with an empty id. The id is only used in the backlog branch,
						// which this call does not take.
						if (isnewest && Common.isConnectNet(getApplicationContext())) {
							sendData("", Common.TYPE_RELEASE, avertime, jdstr, hxstr,
									xzstr, time);
						}
						//语音播报分数
						speakScore();
					}
				}
			}
		}

	}

	/**
	 * Waits 800 ms, then reads speakStr aloud through the inherited mTTSService, posted on the
	 * inherited mHandler.
	 */
	private void speakScore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mTTSService.ttsPlay(speakStr);
			}
		},800);
	}

	/**
	 * Widens each element to double for ShotStats and Stats, which take double arrays; a null
	 * array throws.
	 */
	private double[] convertToDoubleArray(int[] array) {
		int arrLength = array.length;
		double result[] = new double[arrLength];
		for (int i = 0; i < arrLength; i++) {
			result[i] = array[i];
		}
		return result;
	}

	/**
	 * Float-to-double widening keeps the float's exact value, so 0.1f becomes 0.10000000149011612
	 * rather than 0.1.
	 */
	private double[] convertToDoubleArray(float[] array) {
		int arrLength = array.length;
		double result[] = new double[arrLength];
		for (int i = 0; i < arrLength; i++) {
			result[i] = array[i];
		}
		return result;
	}

	/**
	 * Opens HistoryData with the extra HISTORY = 2 and leaves this screen open.
	 */
	private void gotoHistory() {
		Intent intent = new Intent(getApplicationContext(), HistoryData.class);
		intent.putExtra("HISTORY", 2);
		startActivity(intent);
	}

	/**
	 * String.valueOf of an int is never null, so every element is added in order; {45, 50} gives
	 * [45.0, 50.0].
	 */
	private List<Float> intArrToFloat(int[] arr) {
		List<Float> flist = new ArrayList<Float>();
		for (int i = 0; i < arr.length; i++) {
			if (String.valueOf(arr[i]) != null) {
				flist.add((float) arr[i]);
			}
		}
		return flist;
	}

	/**
	 * 服务器;
	 */
	private void sendData(String id, String type, String level, String speed,
			String power, String stable, String savedate) {
		// Posts one release-time record. The level, speed, power and stable fields carry the
		// average time, angle, backspin and spin-axis values, in that order, as passed by
		// initViews and localUpload. id is used only after a success, to mark the local row
		// uploaded.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.ID);
		params.addBodyParameter(BallURL.token, BallURL.TOKEN);
		params.addBodyParameter("type", type);
		params.addBodyParameter("level", level);
		params.addBodyParameter("speed", speed);
		params.addBodyParameter("power", power);
		params.addBodyParameter("stable", stable);
		params.addBodyParameter("savedate", savedate);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, BallURL.RELEASETIME, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Drops the response once the activity is destroyed, because onDestroy
						// closes the DB and cursor.
						if (isDestroyed()) return;
						String result = String.valueOf(responseInfo.result);
						if (result != null) {
							JsonDataBean data = JSONObject.parseObject(result,
									JsonDataBean.class);
							// Any other status does nothing, which also stops the backlog chain at
							// this row.
							if (data.getStatus().equals(BallURL.STATUS)) {
								Common.ISUPLOAD = true;
								if (isnewest) {// 判断是否为最新数据;
									selectUnLoad();
								} else if (count > 0) {
									DB.ExecSQL("update releasetime set isupload = 'true' where id = "
											+ id);
									// pos advances only after a success, so backlog rows are sent
									// strictly one after another.
									pos++;
									localUpload();
								}
							}
						}
					}

					// A failure ends the chain as well; unsent rows keep isupload='false' and are
					// picked up by a later session's selectUnLoad.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 查询是否有未上传的数据;
	 */
	private void selectUnLoad() {
		// Cleared before the query so every later success takes the backlog branch.
		isnewest = false;
		// The cursor stays open in the field for localUpload and is closed in onDestroy.
		cursor = DB
				.selectSQL("select * from releasetime where uid='"
						+ Common.ID + "' and isupload='false';");
		count = cursor.getCount();
		if (count > 0) {
			pos = 0;
			// When offline, count is set but nothing is sent.
			if (Common.isConnectNet(getApplicationContext())) {
				localUpload();
			}
		}
	}

	private void localUpload() {
		if (pos < count) {
			cursor.moveToPosition(pos);
			// Relies on the column order of releasetime: index 0 is used as the id, 2 as the save
			// date, 4 as the type, and 5 to 8 as the four values.
			sendData(cursor.getString(0), cursor.getString(4),
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8),
					cursor.getString(2));
		}
	}

	/**
	 * 实现截屏功能上传图片
	 */
	private void uploadSharePic() {
		if (!Common.ExistSDCard()) {
			showToastShort(getString(R.string.nosdcare));
		} else {
			final String path = Common.getTemporPath();
			// Hides the buttons and native_layout so the capture of scrollview leaves them out.
			// They are shown again right after the request is started, without waiting for the
			// upload.
			sharebtn.setVisibility(View.INVISIBLE);
			exitbtn.setVisibility(View.INVISIBLE);
			againbtn.setVisibility(View.INVISIBLE);
			nativelayout.setVisibility(View.GONE);

			// If saving the image fails, nothing is uploaded, but the hidden views are still
			// restored below.
			if (Common.savePic(Common.compressImage(Common.getBitmapByView(scrollview)), path)) {
				RequestParams params = new RequestParams();
				params.addBodyParameter(BallURL.token, BallURL.TOKEN);
				params.addBodyParameter("file", new File(path));
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, BallURL.UPLOADSHARE,
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = String.valueOf(responseInfo.result);
								JsonDataBean data = JSONObject
										.parseObject(result,
												JsonDataBean.class);
								// On status "1" the link is BallURL.SHARE followed by the response
								// msg, and the temporary image is deleted only in this case.
								if (data.getStatus().equals("1")) {
									shareWX(
											getString(R.string.share_releasetime),
											null,
											BallURL.SHARE + data.getMsg());
									File file = new File(path);
									if (file.exists()) {
										file.delete();
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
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
