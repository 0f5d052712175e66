/*
 * Lets the user pick one of five dribble tests on a radar chart and start it once it is unlocked.
 * For the selected test type (5 to 9), getCharData charts the stored level history and sets
 * istest, which the start button checks before it launches DribbleTrainUI with the type and the
 * summed training count. getDimension feeds the radar with the latest level of each test type.
 * initViews runs from onResume, so the views, listeners and DB are set up again each time the
 * screen comes back to the front.
 */
package cn.obbevel.app.ui.trainingdribble;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.ScreenUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.LineView;
import cn.obbevel.widgets.RadarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DribbleTestUI extends BaseActivity {
	
	private RadarView radarview;
	private TextView title,leftbtn,curitem,startbtn;
	private LinearLayout layout;
	private BallDB DB;
	/**
	 * type starts at 5, the test that matches titles[0]; nums holds the summed training count
	 * computed by getCharData.
	 */
	private int type = 5, nums;
	/**
	 * Set by getCharData; true means the start button may launch the selected test.
	 */
	private boolean istest;
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.dribble_test_ui);
	}
	@Override
	protected void onResume() {
		super.onResume();
		initViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Common.closeDB(DB);
	}
	private void initViews(){
		title = (TextView)findViewById(R.id.ntt_center);
		leftbtn = (TextView)findViewById(R.id.ntt_left);
		curitem = (TextView)findViewById(R.id.clicktime);
		radarview = (RadarView)findViewById(R.id.radarview);
		layout = (LinearLayout)findViewById(R.id.dribbletestlayout);
		startbtn = (TextView)findViewById(R.id.dribbleteststart);
		title.setText(getResources().getString(R.string.dribbletesting));
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		
		DB = new BallDB(getApplicationContext());
		istest = false;
		getCharData();
		int screenW = ScreenUtils.getScreenWidth(getApplicationContext());
		radarview.setViewtvSize(screenW);
		radarview.setData(getDimension());
		final String[] titles = { getResources().getString(R.string.dribbletitem1),getResources().getString(R.string.dribbletitem2),
				getResources().getString(R.string.dribbletitem3),getResources().getString(R.string.dribbletitem4),
				getResources().getString(R.string.dribbletitem5) };
		curitem.setText(titles[0]);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radarview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A result of 10 means no item was hit; any other value indexes titles, so items 0
				// to 4 map to types 5 to 9. The listener runs on every touch event and returns
				// false, so the event is not consumed.
				int num = radarview.pointIsInDistan();
				if(num != 10){
					curitem.setText(titles[num]);
					type = num+5;
					istest = false;
					getCharData();
				}
				return false;
			}
		});
		startbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!istest){
					showToast(R.string.notest);
				}
				else{
					istest = false;
					Intent intent = new Intent(DribbleTestUI.this, DribbleTrainUI.class);
					intent.putExtra("Dribble_Train", type);
					intent.putExtra("DribbleNums", String.valueOf(nums));
					startActivity(intent);
					finish();
				}
			}
		});
	}
	private void getCharData(){
		layout.removeAllViews();
		Cursor cursor = DB.selectSQL("select level from dirrble where type = "+type+" and uid = "+Common.ID );
		int count = cursor.getCount();
		List<Float> list = new ArrayList<Float>();
		if(count > 0){
			for(int i = 0;i<count;i++){
				cursor.moveToPosition(i);
				Log.i("TAG", "cursor.getString(0) = "+cursor.getString(0));
				list.add(Float.valueOf(cursor.getString(0)));
			}
		}else{
			// With no stored results the chart still gets a single 0 point.
			list.add((float) 0);
		}
		String[] valueY = getResources().getStringArray(R.array.arr_dribble);
		LineView charView = new LineView(getApplicationContext(), list);
		charView.setTexts(Arrays.asList(valueY));
		charView.setMaxValue(100);
		String arrstr = Common.getPreference("DribbleText"+type, "");
		Log.i("TAG", "arrstr = "+arrstr);
		int testnum = 0 ;
		// The last entry of the underscore list stored under DribbleText plus the type becomes
		// testnum; if there is no such preference, the test is unlocked at once.
		if(Common.hasContent(arrstr)){
			String[] valueX = arrstr.split("_");
			if(valueX.length > 0){
				testnum = Integer.valueOf(valueX[valueX.length-1]);
				charView.setTextX(Arrays.asList(valueX));
			}
		}else{
			istest = true;
		}
		layout.addView(charView);
		Common.closeCursor(cursor);
		// Sums putinnum over training rows (type below 5); SUM over no rows yields null, which is
		// read as 0.
		cursor = DB.selectSQL("select sum(putinnum) as nums from dirrble where uid = "+Common.ID+" and type < 5");
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			String str = cursor.getString(0) ;
			if(Common.hasContent(str)){
				if(str.equals("null")){
					str = "0";
				}
				Log.i("TAG", "testnum = "+testnum);
				nums = Integer.valueOf(str);
				// Unlocks the test once the training count exceeds testnum by more than 5000:
				// 12000 - 6500 = 5500 passes, while 12000 - 8000 = 4000 does not.
				if(nums - testnum > 5000){
					istest = true;
				}
			}
		}
		Common.closeCursor(cursor);
	}
	private double[] getDimension(){
		double[] data = new double[5];
		Cursor cursor = null;
		for(int i = 5;i < 10;i++){
			Common.closeCursor(cursor);
			// Rows are grouped by id and the last row is taken as the latest level for each type;
			// a type with no rows charts as 0.
			cursor = DB.selectSQL("select level from dirrble where type = "+i+" and uid = "+Common.ID+" group by id");
			if(cursor.getCount() > 0){
				cursor.moveToLast();
				data[i-5] =  Double.valueOf(cursor.getString(0));
			}else{
				data[i-5] = 0;
			}
		}
		Common.closeCursor(cursor);
		return data;
	}
}
