/*
 * Shows the results screen after a shooting session and records it. The intent carries three
 * underscore-joined series (release angle, backspin, spin axis), which fillScores turns into line
 * charts, a score ring and a ShotStats that speakScore reads aloud after a short delay. For
 * "shoot" sessions the scores appear at once; for "carnival" they wait until a made-shot count is
 * picked in a ScoreDialog. A fresh result is posted when online, and each successful post leads on
 * to re-sending unsent local rows one at a time. onDestroy stores whatever the score views display
 * into the local database.
 */
package cn.obbevel.app.ui.trainingshoot;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.ui.others.HistoryData;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CircleViewGResult;
import cn.obbevel.widgets.CircleViewGary;
import cn.obbevel.widgets.CircleViewResult;
import cn.obbevel.widgets.LineView;
import cn.obbevel.widgets.ScoreDialog;

import com.alibaba.fastjson.JSONObject;
import com.bellaza.basketball.stats.basictraining.ShotStats;
import com.bellaza.basketball.utils.configuration.GlobalConfig;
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

public class ShootBallEndUI extends BaseActivity {
	private String pageName = "ShootBallEndUI";
	private BallDB DB;
	private Context mContext;

	private TextView mTvPoint, partTop, partCenter, partBottom, title,
			leftbtn, sharename, sharetime, angleTop, angleCenter, angleBottom,
			sharebtn;
	private ScrollView scrollview;
	private Button exitbtn, againbtn;
	private FrameLayout layout;
	private LinearLayout layoutTop, layoutCenter, layoutBottom;
	private RelativeLayout nativelayout;
	/**
	 * Index within cursor of the unsent row whose upload is in flight; advanced only after the
	 * server confirms it.
	 */
	private int pos;
	private String time;
	private Cursor cursor;
	/**
	 * True until selectUnLoad runs, so the first successful post (the fresh result) starts the
	 * backlog and later successes are treated as backlog rows.
	 */
	private boolean isnewest = true;
	/**
	 * Number of unsent rows found by selectUnLoad; localUpload stops once pos reaches it.
	 */
	private int count = 0;
	/**
	 * Saved with the record; stays "0" unless the carnival dialog sets a made-shot count.
	 */
	private String putinnum = "0";
	private String whenlong = "";
	/**
	 * Divisor for the hit rate; 20 unless the carnival intent supplies "attempt_count".
	 */
	private int mAttemptCountSet = 20;
	/**
	 * Index 0 holds release angles, 1 backspin and 2 spin axis, each as an underscore-joined
	 * string.
	 */
	private String[] balldata;
	private String flag;
	private String mType = "训练";
	// 用户输入的进球次数，为负值时不计算命中率
	private int mScoreCount = -1;
	private boolean mScoreDialogShown = false;
	/**
	 * Read once when the activity is built and stored with each record as text.
	 */
	private final String distance = GlobalConfig.getGlobalConfig().getShotDistance_M() + "";

	/**
	 * Stays null until fillScores runs, which is why speakScore checks it before speaking.
	 */
	private ShotStats mShotStats;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.training_shooball_endui);
		mContext = this;
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(mContext);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 功能：保存本次记录并关闭数据库
	 */
	public void onDestroy() {
		super.onDestroy();
		// The record is built from the view texts, so it holds what fillScores wrote; if
		// fillScores never ran, the layout's own texts are stored. The cursor and database are
		// closed only after the insert, which still needs the open database.
		DB.insertShoot(distance,
				mTvPoint.getText().toString(), angleTop.getText().toString(),
				partTop.getText().toString(), angleCenter.getText().toString(),
				partCenter.getText().toString(), angleBottom.getText()
						.toString(), partBottom.getText().toString(), time,
				putinnum, whenlong);
		Common.closeCursor(cursor);
		Common.closeDB(DB);
	}

	private void initViews() {
		exitbtn = (Button) findViewById(R.id.train_shoot_exti);
		againbtn = (Button) findViewById(R.id.train_shoot_aggin);
		layoutTop = (LinearLayout) findViewById(R.id.layout_top);
		layoutCenter = (LinearLayout) findViewById(R.id.layout_center);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		nativelayout = (RelativeLayout) findViewById(R.id.native_layout);
		sharename = (TextView) findViewById(R.id.share_name);
		sharetime = (TextView) findViewById(R.id.share_time);
		mTvPoint = (TextView) findViewById(R.id.points);
		angleTop = (TextView) findViewById(R.id.shootball_topcenter);
		angleCenter = (TextView) findViewById(R.id.shootball_centercenter);
		angleBottom = (TextView) findViewById(R.id.shootball_bottomcenter);
		partTop = (TextView) findViewById(R.id.shootball_topright);
		partCenter = (TextView) findViewById(R.id.shootball_centerright);
		partBottom = (TextView) findViewById(R.id.shootball_bottomright);
		layout = (FrameLayout) findViewById(R.id.shootbll_end_layout);
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		scrollview = (ScrollView) findViewById(R.id.shotball_scrollview);
		sharebtn = (TextView) findViewById(R.id.shotball_share);
		findViewById(R.id.shotball_history).setOnClickListener(v -> gotoHistory());
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		DB = new BallDB(getApplicationContext());
		time = Common.getDateTime();
		title.setText(getResources().getString(R.string.shootballtrainint));
		title.setOnLongClickListener(mSaveLastLogListener);
		sharename.setText(Common.getPreference(Common.USERNAME, "Ball"));
		// Needs at least 16 characters from Common.getDateTime, or substring throws.
		sharetime.setText(time.substring(0, 16));
		// Only a screen exactly 720 wide gets the CircleViewGResult background at (50, 450); every
		// other width gets CircleViewGary at (150, 650).
		if (ScreenUtils.getScreenWidth(getApplicationContext()) == 720) {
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
		// May be null, in which case fillScores shows an error toast instead of charts.
		balldata = intent.getStringArrayExtra("shootballData");
		whenlong = intent.getStringExtra("whenlong");

		// With no "Type" extra neither branch runs, so fillScores is never called and the buttons
		// it wires up get no listeners.
		flag = intent.getStringExtra("Type");
		if (flag != null) {
			if (flag.equals("shoot")) {//训练投篮
				mType = "训练";
				title.setText(getResources().getString(R.string.shootballtrainint));

				mScoreDialogShown = false;
				Log.i("TAG", "========================enter shoot end ui========================");
				// Scores are filled before speakScore is scheduled, so the delayed speech finds
				// mShotStats set.
				fillScores();
				speakScore();
			} else if (flag.equals("carnival")) {// 嘉年华
				mType = "比赛";

				mAttemptCountSet = intent.getIntExtra("attempt_count", 20);
				title.setText(R.string.carnival_title);
				// 弹出对话框让用户输入进球次数
				final ScoreDialog dialog = new ScoreDialog(this);
				dialog.setScoreSelectedListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Button btnView = (Button) v;
						// The chosen button's label is the made-shot count; a non-negative value
						// switches on the hit rate in both the total score and the speech.
						mScoreCount = Integer.valueOf(btnView.getText()
								.toString());
						putinnum = String.valueOf(mScoreCount);

						dialog.dismiss();

						fillScores();
						speakScore();
					}
				});
				dialog.show();
				mScoreDialogShown = true;
			}
		}

	}

	private void speakScore() {
		// Runs 800 ms later on mHandler, after the score views have been filled.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mTvPoint != null && mShotStats != null) {
					mTTSService.ttsPlay("您的" + mType + "得分为"
							+ mTvPoint.getText() + "分！");
					// 命中率（先判断有没有输入命中率）
					if (mScoreCount >= 0) {
						// Integer arithmetic truncates: 13 made of 20 says 65, while 7 of 30 says
						// 23 rather than 23.3.
						mTTSService.ttsPlay("命中率：百分之"
								+ mScoreCount
								* 100
								/ mAttemptCountSet
								+ "！");
					}
					// 投球稳定度
					double steadiness = (mShotStats.getAngleSteadinessScore()
							+ mShotStats.getRevSteadinessScore() + mShotStats
							.getSpinAxisSteadinessScore()) / 3.0;
					// 投球手型质量
					double quality = (mShotStats.getAngleRankingScoreSum()
							+ mShotStats.getRevRankingScoreSum() + mShotStats
							.getSpinAxisRankingScoreSum()) / 3.0;
					String steadinessSt = "优";
					String qualitySt = "优";
					// Thresholds apply in order, so the later "< 50" check overrides "< 80": 70
					// becomes 良, 40 becomes 差, and 80 or more stays 优.
					if (steadiness < 80.0) {
						steadinessSt = "良";
					}
					if (steadiness < 50.0) {
						steadinessSt = "差";
					}
					if (quality < 80.0) {
						qualitySt = "良";
					}
					if (quality < 50.0) {
						qualitySt = "差";
					}
					mTTSService.ttsPlay("投球稳定度：" + steadinessSt
							+ ";投球手型质量：" + qualitySt + "！");
				}
			}
		}, 800);
	}

	private void fillScores() {
		if (balldata != null) {
			float angleMin = 30;
			float backSpinMin = -30;
			float spinAxisMin = -5;
			// The chart lists are shifted down by each chart's lower bound (setMinValue below). An
			// angle of 45 is plotted as 45 - 30 = 15, and a spin axis of -3 as -3 - (-5) = 2. Empty
			// fields are dropped.
			List<Float> anglePoints = stringToFloat(balldata[0].split("_"), angleMin);// 减去下限后的数据
			List<Float> backSpinPoints = stringToFloat(balldata[1].split("_"), backSpinMin);// 减去下限后的数据
			List<Float> spinAxisPoints = stringToFloat(balldata[2].split("_"), spinAxisMin);// 减去下限后的数据

			// Unlike the chart lists, ShotStats gets raw, unshifted values and keeps each
			// position, so an empty field becomes 0.0; "45__50" gives chart points [15, 20] but
			// stats [45, 0, 50].
			mShotStats = new ShotStats(new double[][] {
					stringToDoubleArray(balldata[0].split("_")),
					stringToDoubleArray(balldata[1].split("_")),
					stringToDoubleArray(balldata[2].split("_")) });

			final String[] arrAngle = getResources().getStringArray(
					R.array.endanglearry);
			final String[] arrBackS = getResources().getStringArray(
					R.array.endbackspinarry);
			final String[] arrSpinA = getResources().getStringArray(
					R.array.endspinaxisearry);

			// A chart is added only when its series has at least one value, which also keeps
			// getAverage off an empty list.
			if (anglePoints.size() > 0) {
				LineView angleChart = new LineView(getApplicationContext(), anglePoints);
				angleChart.setTexts(Arrays.asList(arrAngle));
				angleChart.setMaxValue(80);
				angleChart.setMinValue(30);
				layoutTop.addView(angleChart);
				angleTop.setText(getAverage(anglePoints));
			}

			if (backSpinPoints.size() > 0) {
				LineView backSpinChart = new LineView(getApplicationContext(), backSpinPoints);
				backSpinChart.setTexts(Arrays.asList(arrBackS));
				backSpinChart.setMaxValue(270);
				backSpinChart.setMinValue(-30);
				layoutCenter.addView(backSpinChart);
				angleCenter.setText(getAverage(backSpinPoints));
			}

			if (spinAxisPoints.size() > 0) {
				LineView spinAxisChart = new LineView(getApplicationContext(), spinAxisPoints);
				spinAxisChart.setTexts(Arrays.asList(arrSpinA));
				spinAxisChart.setMaxValue(72);
				spinAxisChart.setMinValue(-5);
				layoutBottom.addView(spinAxisChart);
				angleBottom.setText(getAverage(spinAxisPoints));
			}

			// 若输入了进球次数，总分取命中率与投篮得分的平均值
			double totalScore = mShotStats.getTotalScore();
			Log.i("ShootBallEndUI", "1.totalScore:" + totalScore);
			// The cast to float avoids integer division: stats total 70 with 15 made of 20 gives
			// (70 + 75) / 2 = 72.5.
			if (mScoreCount >= 0) {
				totalScore = (totalScore + (float) mScoreCount
						/ mAttemptCountSet * 100.0) / 2;
			}
			Log.i("ShootBallEndUI", "2.totalScore:" + totalScore);
			CircleViewResult ringtop = new CircleViewResult(
					getApplicationContext());
			// The ring takes a whole number, so 72.5 is drawn as 73.
			ringtop.setProgress((int) Math.round(totalScore));
			layout.addView(ringtop);

			// These strings round to one decimal: 72.46 becomes 724.6, rounds to 725, and is shown
			// as 72.5.
			String totalstr = String
					.valueOf((int) Math.round(totalScore * 10) / 10.0);
			String anglestr = String.valueOf((int) Math.round(mShotStats
					.getAngleSteadinessScore() * 10) / 10.0);
			String anglepstr = String.valueOf((int) Math.round(mShotStats
					.getAngleRankingScoreSum() * 10) / 10.0);
			String spinstr = String.valueOf((int) Math.round(mShotStats
					.getRevSteadinessScore() * 10) / 10.0);
			String spinpstr = String.valueOf((int) Math.round(mShotStats
					.getRevRankingScoreSum() * 10) / 10.0);
			String rotatestr = String.valueOf((int) Math.round(mShotStats
					.getSpinAxisSteadinessScore() * 10) / 10.0);
			String rotatepstr = String.valueOf((int) Math.round(mShotStats
					.getSpinAxisRankingScoreSum() * 10) / 10.0);

			mTvPoint.setText(totalstr);
			angleTop.setText(anglestr);
			angleCenter.setText(spinstr);
			angleBottom.setText(rotatestr);
			partTop.setText(anglepstr);
			partCenter.setText(spinpstr);
			partBottom.setText(rotatepstr);

			// The fresh result is posted with an empty id, since it has no local row yet.
			if (isnewest) {
				if (Common.isConnectNet(getApplicationContext())) {
					sendData("", Common.SHOOTTYPE, totalstr, anglestr,
							anglepstr, spinstr, spinpstr, rotatestr,
							rotatepstr, time);
				}
			}
		} else {
			showToastLong(getResources().getString(R.string.dataexcipeiton));
		}
		// These listeners are set whether or not data arrived, so the screen can always be left.
		leftbtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ShootBallEndUI.this.finish();
			}
		});

		exitbtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ShootBallEndUI.this.finish();
			}
		});

		againbtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShootBallStartUI.class);
				// Starts a new shooting session before this screen closes.
				intent.putExtra("shoot_sell", "shoot");
				startActivity(intent);
				ShootBallEndUI.this.finish();
				// Stops any speech still playing after the screen is closed.
				mTTSService.ttsStop();
			}
		});

		sharebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上传截图并分享到微信
				if (Common.isWeixinAvilible(ShootBallEndUI.this.getApplication())) {
					uploadSharePic();
				}
			}
		});
	}

	/**
	 * Parses each non-empty field and subtracts min so the value fits the chart's lower bound; a
	 * non-numeric field makes Float.valueOf throw NumberFormatException.
	 */
	private List<Float> stringToFloat(String[] arr, float min) {
		List<Float> flist = new ArrayList<Float>();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null && arr[i].length() > 0) {
				flist.add(Float.valueOf(arr[i]) - min);
			}
		}
		return flist;
	}

	private List<Float> stringToFloat(String[] arr) {
		List<Float> flist = new ArrayList<Float>();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null && arr[i].length() > 0) {
				flist.add(Float.valueOf(arr[i]));
			}
		}
		return flist;
	}

	/**
	 * Keeps one slot per input field, so empty or null fields stay at the default 0.0 and the
	 * positions match the input.
	 */
	private double[] stringToDoubleArray(String[] arr) {
		double[] result = new double[arr.length];
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null && arr[i].length() > 0) {
				result[i] = Double.valueOf(arr[i]);
			}
		}
		return result;
	}

	// 求平均的
	private String getAverage(List<Float> list) {
		float sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += list.get(i);
		}
		String result = String.valueOf(sum / list.size());
		if (result.length() > 5) {
			result = result.substring(0, 5);
		}
		return result;
	}

	private void gotoHistory() {
		Intent inten = new Intent(getApplicationContext(), HistoryData.class);
		// Opens HistoryData with 1 as the "HISTORY" extra.
		inten.putExtra("HISTORY", 1);
		startActivity(inten);
	}

	private void sendData(final String id, String type, String totalpoint,
			String angle, String anglepoint, String spin, String spinpoint,
			String rotate, String rotatepoint, final String time) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.ID); // id
		params.addBodyParameter(BallURL.token, BallURL.TOKEN);
		params.addBodyParameter("type", type);
		params.addBodyParameter("totalpoint", totalpoint); // 总分
		params.addBodyParameter("angle", angle); // 出手角度
		params.addBodyParameter("anglepoint", anglepoint); // 出手角度得分
		params.addBodyParameter("spin", spin); // 回旋
		params.addBodyParameter("spinpoint", spinpoint); // 回旋得分
		params.addBodyParameter("rotate", rotate); // 旋转
		params.addBodyParameter("rotatepoint", rotatepoint); // 旋转得分
		params.addBodyParameter("savedate", time); // 时间
		HttpUtils http = new HttpUtils();
		// Failures are ignored, which also ends any backlog chain at the current row.
		http.send(HttpRequest.HttpMethod.POST, BallURL.SHOOTBALL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The activity may be gone when the reply comes back, and its database is
						// closed in onDestroy.
						if (isDestroyed()) return;
						String result = String.valueOf(responseInfo.result);
						if (result != null) {
							JsonDataBean data = JSONObject.parseObject(result,
									JsonDataBean.class);
							// Only a status equal to BallURL.STATUS counts as success; any other
							// reply leaves the row unsent and stops the chain.
							if (data.getStatus().equals(BallURL.STATUS)) {
								Common.ISUPLOAD = true;// 上传成功isupload标识设为true
								if (isnewest) {
									// 上传本地未上传的数据
									selectUnLoad();
								} else if (count > 0) {
									// Marks the row just sent as uploaded, then moves to the next
									// one, so rows go one request at a time, each started from the
									// previous reply.
									DB.ExecSQL("update shootball set isupload = 'true' where id = "
											+ id);
									pos = pos + 1;
									localUpload();
								}
							}
						}
					}
				}

		);
	}

	// 选择数据库里面没有上传数据
	private void selectUnLoad() {
		// Cleared before the query so that later successful posts take the backlog branch instead
		// of querying again.
		isnewest = false;
		// The cursor is kept in a field so it stays open for the whole chain and is closed in
		// onDestroy.
		cursor = DB.selectSQL("select * from shootball where uid='"
				+ Common.ID + "' and isupload='false';");
		count = cursor.getCount();
		if (count > 0) {
			pos = 0;
			if (Common.isConnectNet(getApplicationContext())) {
				localUpload();
			}
		}
	}

	// 上传数据库数据
	private void localUpload() {
		// Reads the row at pos: column 0 is its id, 2 its save time, 4 its type and 5 to 11 its
		// scores, in sendData's order.
		if (pos < count) {
			cursor.moveToPosition(pos);
			sendData(cursor.getString(0), cursor.getString(4),
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(2));
		}
	}

	private void uploadSharePic() {
		if (!Common.ExistSDCard()) {
			showToastShort(getString(R.string.nosdcare));
		} else {
			final String path = Common.getTemporPath();
			// 1.隐藏后面share不需要的布局
			sharebtn.setVisibility(View.INVISIBLE);
			exitbtn.setVisibility(View.INVISIBLE);
			againbtn.setVisibility(View.INVISIBLE);
			nativelayout.setVisibility(View.GONE);
			// 获取bitmap
			Bitmap bitmap = Common.getBitmapByView(scrollview);
			// The upload starts only if the compressed picture was saved to the temporary path.
			if (Common.savePic(Common.compressImage(bitmap), path)) {
				RequestParams params = new RequestParams();
				params.addBodyParameter(BallURL.token, BallURL.TOKEN);
				params.addBodyParameter("file", new File(path));
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, BallURL.UPLOADSHARE,
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.i("TAG", msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = String.valueOf(responseInfo.result);
								JsonDataBean data = JSONObject.parseObject(
										result, JsonDataBean.class);
								// On success the returned message is appended to BallURL.SHARE to
								// form the shared link, and the temporary picture is deleted; on
								// failure it stays on disk.
								if (data.getStatus().equals("1")) {
									shareWX(
											getString(R.string.share_shootball),
											null, BallURL.SHARE + data.getMsg());
									File file = new File(path);
									if (file.exists()) {
										file.delete();
									}
								}
							}
						});
			}

			// Restored right after the capture, while the upload is still running, since the
			// bitmap has already been taken.
			sharebtn.setVisibility(View.VISIBLE);
			exitbtn.setVisibility(View.VISIBLE);
			againbtn.setVisibility(View.VISIBLE);
			nativelayout.setVisibility(View.VISIBLE);
		}
	}
}
