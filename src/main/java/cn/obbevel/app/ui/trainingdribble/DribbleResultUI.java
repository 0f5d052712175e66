/*
 * Shows the result of a finished dribble session. It reads the three per-session series and the
 * dribble count from the launching intent, then draws three line charts, a score and a count ring,
 * speaks a summary and posts the totals to the server. A successful post starts a chain that
 * uploads older local rows still marked isupload='false'. The chain runs one request at a time
 * through sendData, selectUnLoad and localUpload, which share cursor, count, pos and isnewest. The
 * session's own row is written to the local table only in onDestroy, from the strings computed in
 * initViews. The share button screenshots the scroll view and uploads it before sharing a link.
 */
package cn.obbevel.app.ui.trainingdribble;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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

public class DribbleResultUI extends BaseActivity {
	
	private Context mContext; // 全局Context
	private String pageName = "DribbleResultUI"; //页面名称
	private Button againbtn,exitbtn;
	private TextView sharebtn,sharename,speed,power,stable,sharetime,mTvPoints,leftbtn;
	private TextView title; //标题
	private LinearLayout layout1,layout2,layout3;
	private FrameLayout layout;
	private RelativeLayout nativelayout;
	private BallDB DB; 
	/**
	 * Backlog cursor opened by selectUnLoad and walked by localUpload; it stays open between
	 * requests and is closed in onDestroy.
	 */
	private Cursor cursor;
	/**
	 * These stay empty until initViews fills them, and onDestroy writes whatever they hold, so a
	 * session without chart data stores empty strings.
	 */
	private String speedstr="",levelstr="",powerstr="",stablestr="",time;
	private int type ;  
	/**
	 * True until the first successful post; the success callback uses it to tell the session's own
	 * post, which then loads the backlog, from backlog posts.
	 */
	private boolean isnewest = true;
	/**
	 * count is the number of backlog rows and pos the index of the row being sent; pos only
	 * advances after a success.
	 */
	private int count = 0,pos;
	private String[] balldata;
	private ScrollView scrollview;
	private String putinnum = "0";
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.training_dirbble_end);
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
	protected void onDestroy() {
		super.onDestroy();
		// The session's row is inserted on every close, including when the retry button finishes
		// the screen, so it has to run before closeDB.
		DB.insertDirrblt(String.valueOf(type), speedstr, powerstr, stablestr, levelstr, time,putinnum);
		Common.closeCursor(cursor);
		Common.closeDB(DB);
	}
	private void initViews(){
		mTvPoints=(TextView) findViewById(R.id.points);
		speed = (TextView) findViewById(R.id.averagespeed);
		power = (TextView) findViewById(R.id.averagepower);
		stable = (TextView) findViewById(R.id.averagestable);
		layout1 = (LinearLayout)findViewById(R.id.dirbble_end_topl1);
		layout2 = (LinearLayout)findViewById(R.id.dirbble_end_topl2);
		layout3 = (LinearLayout)findViewById(R.id.dirbble_end_topl3);
		layout = (FrameLayout)findViewById(R.id.dirbble_result_layout);
		nativelayout = (RelativeLayout)findViewById(R.id.native_layout);
		sharename = (TextView) findViewById(R.id.share_name);
		sharetime = (TextView) findViewById(R.id.share_time);
		title = (TextView)findViewById(R.id.ntt_center);
		leftbtn = (TextView)findViewById(R.id.ntt_left);
		exitbtn = (Button)findViewById(R.id.train_dirrble_exti);
		againbtn = (Button)findViewById(R.id.train_dirrble_aggin);
		sharebtn = (TextView)findViewById(R.id.dirrble_share);
		findViewById(R.id.dirrble_history).setOnClickListener(v -> gotoHistory());
		scrollview = (ScrollView)findViewById(R.id.dri_end_scroll);
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		DB = new BallDB(getApplicationContext());
		time = Common.getDateTime();
		sharename.setText(Common.getPreference(Common.USERNAME, "Ball"));
		sharetime.setText(time);
		title.setOnLongClickListener(mSaveLastLogListener);
		int screenW = ScreenUtils.getScreenWidth(getApplicationContext());
		// Only a screen exactly 720 px wide gets CircleViewGResult; every other width gets
		// CircleViewGary sized 150 and 650.
		if(screenW == 720){
			int circleGW = 50;
			int circleGH = 450;
			CircleViewGResult ringBottom = new CircleViewGResult(getApplicationContext(), circleGW, circleGH);
			layout.addView(ringBottom);
		}else{
			CircleViewGary ringBottom = new CircleViewGary(getApplicationContext(), 150, 650);
			layout.addView(ringBottom);
		}
		Intent intent = getIntent();
		balldata = intent.getStringArrayExtra("dribbledata");
		int totalCount = intent.getIntExtra("totalCount", 125);
		// Speed is derived from the total count, not from the speed series: with the default 125,
		// 125/6 = 20.83, truncated to 20, then divided by 10 gives "2.0".
		speedstr = String.valueOf((int)(totalCount/6.0f)/10.0f);
		putinnum = String.valueOf(totalCount);
		type = intent.getIntExtra("Dribble_Train", 0);
		// Types below 5 are training runs and 5 and up are tests; the spoken summary uses the same
		// split.
		if(type < 5){
			title.setText(getResources().getString(R.string.dribbletraining));
		}
		else{
			title.setText(getResources().getString(R.string.dribbletesting));
		}
		if(balldata != null){
			// Each entry is an underscore-joined series, and passing -1 as min adds 1 to every
			// value, so "2_3.5" becomes 3.0 and 4.5.
			List<Float> listsp = stringToFloat(balldata[0].split("_"),-1); //速度
			List<Float> listpo = stringToFloat(balldata[1].split("_"),-1); //力度
			List<Float> listst = stringToFloat(balldata[2].split("_"),-1); //稳定度
			String[] arrY = {"3","6","9","12"};
			int maxValue = 12;
			if(listsp.size() > 0){
				LineView charV1 = new LineView(getApplicationContext(), listsp);
				charV1.setTexts(Arrays.asList(arrY));
				charV1.setMaxValue(maxValue);
				layout1.addView(charV1);
				// The speed label shows the count-derived speedstr rather than an average of
				// listsp.
				speed.setText(speedstr);
			}
			if( listpo.size() > 0){
				LineView charV2 = new LineView(getApplicationContext(), listpo);
				charV2.setTexts(Arrays.asList(arrY));
				charV2.setMaxValue(maxValue);
				layout2.addView(charV2);
				// powerstr and stablestr are set only when their series has entries.
				powerstr = getAverage(listpo);
				power.setText(getAverage(listpo));
			}
			if(listst.size() > 0){
				LineView charV3 = new LineView(getApplicationContext(), listst);
				charV3.setTexts(Arrays.asList(arrY));
				charV3.setMaxValue(maxValue);
				layout3.addView(charV3);
				stablestr = getAverage(listst);
				stable.setText(getAverage(listst));
			}
			CircleViewResult ringtop = new CircleViewResult(getApplicationContext());
			// The native score is computed from the three strings, so powerstr, speedstr and
			// stablestr must already hold numbers at this point.
			double dribblepotin = NativeSupport.getDribble_Score(Double.valueOf(powerstr), Double.valueOf(speedstr),
					Double.valueOf(stablestr));
			int endtime = intent.getIntExtra("driendtime", 60);
			// A run of 55 seconds or more counts as full length, and shorter runs scale the score:
			// a score of 80 over 30 seconds gives 80 * 0.5 = 40.0.
			if(endtime >= 55){
				endtime = 60;
			}
			// 按实际运球时长折算得分
			String toppoint = String.valueOf(dribblepotin*(endtime/60.0));
			// Keeps at most five characters, so 80.12345 shows as 80.12.
			if(toppoint.length() > 4){
				toppoint = toppoint.substring(0, 5);
			}
			levelstr = toppoint;
			mTvPoints.setText(levelstr);
			// The ring gets a fifth of the count, so 125 dribbles give 25.
			ringtop.setProgress((int)( totalCount/5.0));
			layout.addView(ringtop);
		}
		exitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		againbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),DribbleTrainUI.class);
				intent.putExtra("Dribble_Train", type);
				// Passes the DribbleNums extra on unchanged, so the next run gets the same value
				// this screen was started with.
				intent.putExtra("DribbleNums", getIntent().getStringExtra("DribbleNums"));
				startActivity(intent);
				finish();
			}
		});
		// After half a second, the dribble count is inserted into the training or test sentence
		// and spoken.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(type < 5){
					mTTSService.ttsPlay(String.format(getResources().getString(R.string.dribbleendTrain), putinnum));
				}
				else{
					mTTSService.ttsPlay(String.format(getResources().getString(R.string.dribbleendTest), putinnum));
				}
			}
		}, 500);
		// Posts only this session's totals, with an empty id and the count as level; isnewest is
		// still true here, so a success starts the backlog upload.
		if(isnewest && Common.isConnectNet(getApplicationContext()) ){
			sendData("", Common.DIRRBLETYPE, String.valueOf(totalCount), speedstr, powerstr, stablestr, time);
		}
		leftbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		sharebtn.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// Sharing is attempted only when WeChat is installed; otherwise the tap does
				// nothing.
				if(Common.isWeixinAvilible(getApplication())){
					uploadSharePic();
				}
			}
		});
	}
	/**
	 * Subtracts min from every non-null entry; Float.valueOf throws NumberFormatException for any
	 * token that is not a number.
	 */
	private List<Float> stringToFloat(String[] arr,float min){
		List<Float> flist = new ArrayList<Float>();
		for(int i = 0;i < arr.length;i++){
			if(arr[i] != null){
				flist.add(Float.valueOf(arr[i]) - min);
			}
		}
		return flist;
	}
	private List<Float> stringToFloat(String[] arr){
		List<Float> flist = new ArrayList<Float>();
		for(int i = 0;i < arr.length;i++){
			if(arr[i] != null){
				flist.add(Float.valueOf(arr[i]));
			}
		}
		return flist;
	}
	/**
	 * Sums the list, divides by its size and keeps the first three characters, so an average of
	 * 4.5678 becomes "4.5"; callers here pass only non-empty lists.
	 */
	private String getAverage(List<Float> list){
		float num = 0;
		for(int i = 0;i< list.size();i++){
			num += list.get(i);
		}
		String result = String.valueOf(num/list.size());
		if(result.length() > 3){
			result = result.substring(0, 3);
		}
		return result;
	}
	
	private void gotoHistory(){
		Intent intent = new Intent(getApplicationContext(), HistoryData.class);
		intent.putExtra("HISTORY", 3);
		startActivity(intent);
	}
	/**
	 * 发送运球数据 执行的操作
	 * @param id 本地记录id
	 * @param type 类型
	 * @param level 运球水平
	 * @param speed 运球速度
	 * @param power 运球力度
	 * @param stable 运球稳定度
	 * @param savedate  保存时间
	 */
	private  void sendData(final String id,String type,String level,
						   String speed,String power,
						   String stable,String savedate){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",Common.ID);
		params.addBodyParameter(BallURL.token, BallURL.TOKEN);
		params.addBodyParameter("type",type);
		params.addBodyParameter("level", level);
		params.addBodyParameter("speed"	, speed);
		params.addBodyParameter("power", power);
		params.addBodyParameter("stable", stable);
		params.addBodyParameter("savedate", savedate);
		HttpUtils http = new HttpUtils();
		// Successes form a chain. The first one loads the backlog, and each later one marks its
		// row uploaded by id and sends the next row. A failure, or the screen's close, ends the
		// chain without a retry.
		http.send(HttpRequest.HttpMethod.POST, BallURL.DIRBBLE, params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				 // Responses that arrive after the screen is gone are dropped, because the chain
				 // uses DB and cursor, which onDestroy closes.
				 if (isDestroyed()) return;
				 String result = String.valueOf(responseInfo.result);
				 if(result != null){
					 JsonDataBean data = JSONObject.parseObject(result, JsonDataBean.class);
					 // Any other status ends the chain without marking the row.
					 if(data.getStatus().equals(BallURL.STATUS)){
						 Common.ISUPLOAD = true;
						 if(isnewest){
							 selectUnLoad();
						 }
						 else if(count > 0){
							 // id is the parameter captured by this request, so the row marked is
							 // the one just sent.
							 DB.ExecSQL("update dirrble set isupload = 'true' where id = " + id);
							 pos++;
							 localUpload();
						 }
					 }
				 } 
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	private void selectUnLoad(){
		// Clearing isnewest first makes every later success take the backlog branch, so the
		// backlog is queried once per screen.
		isnewest = false;
		cursor = DB.selectSQL("select * from dirrble where uid='"+Common.ID +"' and isupload='false';");
		count = cursor.getCount();
		if(count > 0){
			pos = 0;
			// Without a connection the cursor stays loaded but nothing is sent.
			if(Common.isConnectNet(getApplicationContext())){
				localUpload();
			}
		}
	}
	private void localUpload(){
		// The chain ends once pos reaches count.
		if(pos < count){
			cursor.moveToPosition(pos);
			// Columns read by position: 0 id, 2 save date, 4 type, 5 level, 6 speed, 7 power, 8
			// stable.
			sendData(cursor.getString(0), cursor.getString(4), cursor.getString(5),
					 cursor.getString(6), cursor.getString(7),
					 cursor.getString(8), cursor.getString(2));
		}
	}
	private void uploadSharePic(){
		if (Common.ExistSDCard()) {
			final String path = Common.getTemporPath();
			// Hides native_layout and the action buttons so they are left out of the screenshot;
			// they are shown again right after the capture, without waiting for the upload.
			nativelayout.setVisibility(View.GONE);
			sharebtn.setVisibility(View.INVISIBLE);
			exitbtn.setVisibility(View.INVISIBLE);
			againbtn.setVisibility(View.INVISIBLE);
			Bitmap bitmap = Common.compressImage(Common.getBitmapByView(scrollview));
			if(Common.savePic(bitmap, path)){
				RequestParams params = new RequestParams();
				params.addBodyParameter(BallURL.token, BallURL.TOKEN);
				// Sends the saved image as a multipart file part next to the token.
				params.addBodyParameter("file", new File(path));
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, BallURL.UPLOADSHARE, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = String.valueOf(responseInfo.result);
						JsonDataBean data = JSONObject.parseObject(result, JsonDataBean.class);
						// Only on status "1" is the link BallURL.SHARE plus the returned msg
						// shared and the temporary image deleted; otherwise the file stays.
						if(data.getStatus().equals("1")){
							shareWX(getString(R.string.share_dirrble),null,BallURL.SHARE+data.getMsg());
							File file = new File(path);
							if(file.exists()){
								file.delete();
							}
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("TAG", msg);
					}
				});}
			sharebtn.setVisibility(View.VISIBLE);
			exitbtn.setVisibility(View.VISIBLE);
			againbtn.setVisibility(View.VISIBLE);
			nativelayout.setVisibility(View.VISIBLE);
		}
		else{
			// Without external storage no screenshot is taken and only a toast is shown.
			showToastShort(getString(R.string.nosdcare));
		}
	}                                                                                         
}
