/*
 * Charts one player's latest saved training results as a line graph. The "HISTORY" intent extra
 * picks a result family, which sets the four radio labels and the table to read. The radio group's
 * listener picks the column for the checked button and that family, builds a query for the current
 * Common.ID, and calls charSetValue. charSetValue reads the rows into floats and replaces the
 * chart. The BallDB helper opened in initViews is shared by every redraw and closed in onDestroy.
 */
package cn.obbevel.app.ui.others;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.utils.BallDB;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;
import cn.obbevel.widgets.LineView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class Name: HistoryData
 * Description: 历史数据图像展现
 */
public class HistoryData extends BaseActivity {

	private RadioGroup group;
	private RadioButton rabtn1, rabtn2, rabtn3, rabtn4;
	private LinearLayout layout;
	private TextView title, leftbtn;
	private BallDB DB;
	private int flag;
	private String column, table, sql;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		this.setContentView(R.layout.historydata);
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper that initViews opened, which every chart redraw has used.
		Common.closeDB(DB);
	}

	private void initViews() {

		group = (RadioGroup) this.findViewById(R.id.his_group);
		rabtn1 = (RadioButton) this.findViewById(R.id.his_num1);
		rabtn2 = (RadioButton) this.findViewById(R.id.his_num2);
		rabtn3 = (RadioButton) this.findViewById(R.id.his_num3);
		rabtn4 = (RadioButton) this.findViewById(R.id.his_num4);
		layout = (LinearLayout) this.findViewById(R.id.history_charlayout);
		title = (TextView) this.findViewById(R.id.ntt_center);
		leftbtn = (TextView) this.findViewById(R.id.ntt_left);

		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		title.setText(R.string.historydata);

		DB = new BallDB(this.getApplicationContext());

		// Values 1 to 4 pick a family; with 0 or any other value the switch sets no labels, column
		// or table.
		flag = this.getIntent().getIntExtra("HISTORY", 0);

		// Families 1 and 4 both read the shootball table with different columns. Families 2 and 3
		// share labels and columns but read different tables.
		switch (flag) {
			case 1:
				rabtn1.setText(R.string.totalpoint);
				rabtn2.setText(R.string.angle_shootball);
				rabtn3.setText(R.string.angle_spin);
				rabtn4.setText(R.string.angle_rotate);
				column = "totalpoint";
				table = "shootball";
				break;

			case 2:
				rabtn1.setText(R.string.releasetime);
				rabtn2.setText(R.string.averagespeed);
				rabtn3.setText(R.string.averagepower);
				rabtn4.setText(R.string.averagestable);
				column = "level";
				table = "releasetime";
				break;
			case 3:
				rabtn1.setText(R.string.releasetime);
				rabtn2.setText(R.string.averagespeed);
				rabtn3.setText(R.string.averagepower);
				rabtn4.setText(R.string.averagestable);
				column = "level";
				table = "dirrble";
				break;
			case 4:
				rabtn1.setText(R.string.angle);
				rabtn2.setText(R.string.afterspin);
				rabtn3.setText(R.string.angletota);
				rabtn4.setVisibility(View.GONE);
				column = "angle";
				table = "shootball";
				break;
			default:
				break;
		}

		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				// The old chart is removed first so that each selection shows a single chart.
				layout.removeAllViews();
				// The button id and the family flag together pick the column. For example, family
				// 1 with the second button reads anglepoint from shootball.
				switch (checkId) {
					case R.id.his_num1:
						switch (flag) {
							case 1:
								column = "totalpoint";
								break;
							case 2:
								column = "level";
								break;
							case 3:
								column = "level";
								break;
							case 4:
								column = "angle";
								break;
							default:
								break;
						}
						break;
					case R.id.his_num2:
						switch (flag) {
							case 1:
								column = "anglepoint";
								break;
							case 2:
								column = "speed";
								break;
							case 3:
								column = "speed";
								break;
							case 4:
								column = "spin";
								break;
							default:
								break;
						}
						break;
					case R.id.his_num3:
						switch (flag) {
							case 1:
								column = "spinpoint";
								break;
							case 2:
								column = "power";
								break;
							case 3:
								column = "power";
								break;
							case 4:
								column = "rotate";
								break;
							default:
								break;
						}
						break;
					case R.id.his_num4:
						switch (flag) {
							case 1:
								column = "rotatepoint";
								break;
							case 2:
								column = "stable";
								break;
							case 3:
								column = "stable";
								break;
							case 4:
								column = "";
								break;
							default:
								break;
						}
						break;

					default:
						break;
				}
				// The query takes the chosen column for the current user, newest savedate first,
				// capped at nine rows. The id is quoted by sqlEscapeString.
				sql = "select " + column + " from " + table + " where uid = " + DatabaseUtils.sqlEscapeString(String.valueOf(Common.ID)) + " order by savedate desc limit 9";
				charSetValue();
			}
		});
		// Checking the first button fires the listener set above, so the first chart is drawn
		// without a tap. The listener must therefore be registered before this call.
		rabtn1.setChecked(true);
	}

	private void charSetValue() {
		Cursor cursor = DB.selectSQL(sql);
		int count = cursor.getCount();
		List<Float> listdata = new ArrayList<Float>();
		// Rows arrive newest first, so index 0 of listdata is the most recent save.
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				// Each value is read as text and parsed; text that is not a float makes
				// Float.valueOf throw NumberFormatException.
				listdata.add(Float.valueOf(cursor.getString(cursor.getColumnIndex(column))));
			}
		}
		cursor.close();
		LineView chartview = new LineView(this.getApplicationContext(), listdata);
		// The range runs from 0 up to the largest saved value, so each value of the measure is drawn.
		float max = 1;
		for (float value : listdata)
			max = Math.max(max, value);
		// For example, values 3.2 and 7.5 give a top of 8. An empty list leaves max at 1, so the
		// top never falls below 1.
		chartview.setMaxValue((int) Math.ceil(max));
		layout.addView(chartview);
	}
}
