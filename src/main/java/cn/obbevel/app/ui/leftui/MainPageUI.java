/*
 * Builds the home page: the saved photo and user name, a grand panel from the todaygrand table,
 * and a line chart of daily shot and dribble sums from balltotal together with all-time totals.
 * After drawing, it uploads the current user's rows marked isupload='false' one at a time,
 * chaining each request from the previous one's HTTP callback. The fields dbcursor, count and pos
 * carry that chain's state between callbacks. Once no rows remain to send, the cursor and database
 * are closed.
 */
package cn.obbevel.app.ui.leftui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.bean.TodaygrandBean;
import cn.obbevel.app.ui.mainui.GrandView;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.DateUtils;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CircleImageView;
import cn.obbevel.widgets.LineView_Main;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainPageUI {
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout layout, grandlayout;
	private TextView shootball, dirbble;
	/**
	 * This field is reused for three successive queries. Before the second and third, the previous
	 * cursor is closed and replaced.
	 */
	private Cursor dbcursor;
	private int count, pos;

	private String shootNum = "0", dirrbleNum = "0";
	private BallDB DB;

	public MainPageUI(Context con) {
		this.context = con;
		DB = new BallDB(context);
		inflater = LayoutInflater.from(context);

	}

	public View getViews() {
		View view = inflater.inflate(R.layout.mainpage_ui, null);
		layout = (LinearLayout) view.findViewById(R.id.linechartlayout);
		grandlayout = (LinearLayout) view.findViewById(R.id.grandlayout);
		CircleImageView image = (CircleImageView) view
				.findViewById(R.id.main_photo);
		TextView username = (TextView) view.findViewById(R.id.main_username);
		shootball = (TextView) view.findViewById(R.id.main_shootball);
		dirbble = (TextView) view.findViewById(R.id.main_dribble);

		Common.setImagePic(
				Common.getPreference(Common.PHOTOPATH, ""), image);
		username.setText(Common.getPreference(Common.USERNAME,
				"Ball"));

		shootball.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		List<TodaygrandBean> list = getTodayGrandList();
		// With no todaygrand rows, a single bean holding only the date from Common.getDateStr() is
		// shown, so the panel still has one entry.
		if (list == null) {
			list = new ArrayList<TodaygrandBean>();
			TodaygrandBean data = new TodaygrandBean();
			data.setDatetv(Common.getDateStr());
			list.add(data);
		}
		GrandView grandView = new GrandView(context, list);
		grandlayout.addView(grandView.getViews());

		getDBdata();

		return view;
	}

	private void getDBdata() {
		String day = Common.getDateStr(-6);
		// SQLite substr starting at 0 with length 11 yields the first 10 characters, giving one
		// row per day. Column 0 is the day, 1 is the day's dribbles and 2 its shots. savedate is
		// compared as text.
		dbcursor = DB
				.selectSQL(" select substr(savedate,0,11), sum(dirrblenum) as 'DNUM', sum(shootballnum) as 'SNUM' from balltotal where savedate >= '"
						+ day
						+ "' and uid = '"
						+ Common.ID
						+ "' group by substr(savedate,0,11)");
		int count = dbcursor.getCount();
		if (count > 0) {
			List<Float> linedataX1 = new ArrayList<Float>();
			List<Float> linedataX2 = new ArrayList<Float>();
			List<String> textX = new ArrayList<String>();
			// With a single day row, a zero point is put first in both series and labeled with the
			// day before that row's date (its month-day part via substring(5)). This way the chart
			// gets two points instead of one.
			if (count == 1) {
				linedataX1.add(0F);
				linedataX2.add(0F);
				dbcursor.moveToFirst();
				textX.add(DateUtils.getSpecifiedDayBefore(dbcursor.getString(0)
						.substring(0, 10)).substring(5));
			}
			for (int i = 0; i < count; i++) {
				dbcursor.moveToPosition(i);
				// linedataX1 takes column 2 (shots) and linedataX2 column 1 (dribbles). Each label
				// takes characters 5 to 9 of the date, e.g. the "MM-dd" part of "yyyy-MM-dd".
				linedataX1.add(Float.valueOf(dbcursor.getString(2)));
				linedataX2.add(Float.valueOf(dbcursor.getString(1)));
				textX.add(dbcursor.getString(0).substring(5, 10));
			}

			LineView_Main charview = new LineView_Main(context, linedataX1,
					linedataX2);
			charview.setTextX(textX);
			charview.setMinValue(0);

			int shotMax = getListMax(linedataX1);
			int dribbleMax = getListMax(linedataX2);

			int max = shotMax > dribbleMax ? shotMax : dribbleMax;
			max = Common.getIntNum(max + "");

			// Integer division splits the axis into four bands. A max of 100 gives labels 25, 50,
			// 75, 100; a max of 10 gives 2, 4, 6, 10; any max under 4 makes the first three labels
			// 0.
			int linenum = max / 4;

			String[] textY = { String.valueOf(linenum),
					String.valueOf(linenum * 2), String.valueOf(linenum * 3),
					String.valueOf(max) };
			charview.setTextY(Arrays.asList(textY));

			charview.setMaxValue(max);
			layout.addView(charview);
			Common.closeCursor(dbcursor);
			dbcursor = DB
					.selectSQL("select sum(dirrblenum),sum(shootballnum) from balltotal where uid = '"
							+ Common.ID + "'");
			if (dbcursor.getCount() > 0) {
				dbcursor.moveToFirst();
				shootball.setText(dbcursor.getString(1));
				dirbble.setText(dbcursor.getString(0));
			}
			checkUnUpData();
		} else {
			Toast.makeText(context, "暂无数据~！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * This is reached only from getDBdata after the chart is drawn. It closes the totals cursor
	 * and replaces it with the user's rows still marked isupload='false'.
	 */
	private void checkUnUpData() {
		Common.closeCursor(dbcursor);
		dbcursor = DB.selectSQL("select * from balltotal where uid='"
				+ Common.ID + "' and isupload='false';");
		count = dbcursor.getCount();
		if (count > 0) {
			pos = 0;
			/* 从本地上传到服务器 */
			localUpload();
		} else {
			Common.closeCursor(dbcursor);
			Common.closeDB(DB);
		}
	}

	/**
	 * Sends the row at pos if one remains. The next call comes from sendData's success callback
	 * after pos++, so rows go strictly one after another. When pos reaches count, the cursor and
	 * database are closed.
	 */
	private void localUpload() {
		if (pos < count) {
			dbcursor.moveToPosition(pos);
			sendData(dbcursor.getString(0), /* id */
					dbcursor.getString(2), /* savedate */
					dbcursor.getString(4), /* shoot */
					dbcursor.getString(5), /* dribble */
					dbcursor.getString(7), /* putinnum */
					dbcursor.getString(6)/* endtime */
			);
		} else {
			Common.closeCursor(dbcursor);
			Common.closeDB(DB);
		}
	}

	private void sendData(final String id, String savedate, String snum,
			String dnum, String putinnum, String endtime) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Common.ID);
		params.addBodyParameter("shotballnum", snum);
		params.addBodyParameter("savedate", savedate);
		params.addBodyParameter("dribblenum", dnum);
		params.addBodyParameter("putinnum", putinnum);
		params.addBodyParameter("endtime", endtime);
		params.addBodyParameter(BallURL.token, BallURL.TOKEN);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, BallURL.BALLTOTAL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = String.valueOf(responseInfo.result);
						// On failure, a blank response or a status other than BallURL.STATUS, pos
						// is not advanced and no further row is sent. The unsent rows keep
						// isupload='false'.
						if (Common.hasContent(responseInfo.result)) {
							JsonDataBean data = JSONObject
									.parseObject(result, JsonDataBean.class);
							if (data.getStatus().equals(BallURL.STATUS)) {
								Common.ISUPLOAD = true;
								if (count > 0) {
									DB.ExecSQL("update balltotal set isupload = 'true' where id = "
											+ id);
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

	private int getListMax(List<Float> list) {
		// Starts from the first element, so the list must be non-empty; getDBdata calls this only
		// after reading at least one row. The result is truncated, e.g. 12.7 becomes 12.
		float max = list.get(0);
		for (int i = 0; i < list.size(); i++) {
			if (max < list.get(i)) {
				max = list.get(i);
			}

		}
		return (int) max;
	}

	private List<TodaygrandBean> getTodayGrandList() {
		// Returns null, not an empty list, when the user has no todaygrand rows; getViews replaces
		// null with a one-entry list. Columns are read by position from select *, so column 2 is
		// the date and columns 4 to 20 fill the remaining bean fields in column order.
		List<TodaygrandBean> list = null;
		Cursor cursor = DB.selectSQL("select * from todaygrand where uid = '"
				+ Common.ID + "'");
		int count = cursor.getCount();
		if (count > 0) {
			list = new ArrayList<TodaygrandBean>();
			for (int i = 0; i < count; i++) {
				TodaygrandBean bean = new TodaygrandBean();
				cursor.moveToPosition(i);
				bean.setDatetv(cursor.getString(2));
				bean.setWarmShot(cursor.getString(4));
				bean.setWarmDri(cursor.getString(5));
				bean.setWarmDur(cursor.getString(6));
				bean.setShotShot(cursor.getString(7));
				bean.setShotDur(cursor.getString(8));
				bean.setDriDri(cursor.getString(9));
				bean.setDriDur(cursor.getString(10));
				bean.setRelShot(cursor.getString(11));
				bean.setRelDur(cursor.getString(12));
				bean.setDekShot(cursor.getString(13));
				bean.setDekDur(cursor.getString(14));
				bean.setToaShot(cursor.getString(15));
				bean.setToaDri(cursor.getString(16));
				bean.setToaDur(cursor.getString(17));
				bean.setRankShot(cursor.getString(18));
				bean.setRankDri(cursor.getString(19));
				bean.setRankDur(cursor.getString(20));
				list.add(bean);

			}

		}
		return list;
	}

}
