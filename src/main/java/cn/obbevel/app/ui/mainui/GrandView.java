/*
 * Shows one day's training summary at a time from a list of TodaygrandBean, with before and after
 * buttons that page through the list. The constructor starts at the last index. getViews inflates
 * the layout, binds every TextView into the single shared holder and fills them through
 * setViewValue, which both buttons call again after moving position. The isend and isfirst flags
 * record that the first or last entry has been reached; they gray the matching button and block
 * further moves that way until the other button is pressed.
 */
package cn.obbevel.app.ui.mainui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obbevel.app.bean.TodaygrandBean;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;

import java.util.List;

public class GrandView {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * One holder is reused, and a later getViews call rebinds its fields, so listeners and
	 * setViewValue act on the newest view.
	 */
	private ViewHolder holder;
	private List<TodaygrandBean> list;
	private int size;
	private int position; // 数据位置
	/**
	 * isend marks the daybefore edge and isfirst the dayafter edge; both start false.
	 */
	private boolean isend;
	private boolean isfirst;

	class ViewHolder {
		TextView datetv, title, warmShot, warmDri, warmDur, shotShot, shotDur,
				driDri, driDur, relShot, relDur, dekShot, dekDur, toaShot,
				toaDri, toaDur;
		Button daybefore, dayafter;
	}

	public GrandView(Context context, List<TodaygrandBean> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(this.context);
		this.holder = new ViewHolder();
		size = list.size();
		// Starts on the last list entry; with an empty list, position stays 0.
		if (size > 0) {
			position = size - 1;
		} else {
			position = 0;
		}

	}

	public View getViews() {
		View convertView = this.inflater.inflate(R.layout.mainpageui_item,
				null);
		this.holder.title = (TextView) convertView
				.findViewById(R.id.todaygrandtitle);
		this.holder.datetv = (TextView) convertView
				.findViewById(R.id.main_item_date);
		this.holder.warmShot = (TextView) convertView
				.findViewById(R.id.warmshot);
		this.holder.warmDri = (TextView) convertView.findViewById(R.id.warmdri);
		this.holder.warmDur = (TextView) convertView.findViewById(R.id.warmdur);
		this.holder.shotShot = (TextView) convertView
				.findViewById(R.id.shotshot);
		this.holder.shotDur = (TextView) convertView.findViewById(R.id.shotdur);
		this.holder.driDri = (TextView) convertView.findViewById(R.id.dridri);
		this.holder.driDur = (TextView) convertView.findViewById(R.id.dridur);
		this.holder.relShot = (TextView) convertView.findViewById(R.id.relshot);
		this.holder.relDur = (TextView) convertView.findViewById(R.id.reldur);
		this.holder.dekShot = (TextView) convertView.findViewById(R.id.dekshot);
		this.holder.dekDur = (TextView) convertView.findViewById(R.id.dekdur);
		this.holder.toaShot = (TextView) convertView.findViewById(R.id.toashot);
		this.holder.toaDri = (TextView) convertView.findViewById(R.id.toadri);
		this.holder.toaDur = (TextView) convertView.findViewById(R.id.toadur);

		this.holder.daybefore = (Button) convertView
				.findViewById(R.id.daybefore);
		this.holder.dayafter = (Button) convertView.findViewById(R.id.dayafter);
		setViewValue();

		this.holder.daybefore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Moving back leaves the after edge, so the after button's color is restored.
				if (isfirst) {
					holder.dayafter.setTextColor(Color.BLACK);
				}
				isfirst = false;
				if (!isend) {
					// At index 0 the first press only grays the button and sets isend, without
					// moving; later presses return before re-rendering. With size 3 starting at 2,
					// presses go 1, 0, then grayed, then ignored.
					if (position > 0) {
						position--;
					} else {
						holder.daybefore.setTextColor(Color.GRAY);
						isend = true;
					}
				} else {
					return;
				}
				setViewValue();
			}

		});
		this.holder.dayafter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isend) {
					holder.daybefore.setTextColor(Color.BLACK);
				}
				isend = false;
				if (!isfirst) {
					// Mirrors daybefore. Because isfirst starts false even at the last entry, the
					// first after press there only grays the button.
					if (position < (size - 1)) {
						position++;
					} else {
						holder.dayafter.setTextColor(Color.GRAY);
						isfirst = true;
					}
				} else {
					return;
				}
				setViewValue();
			}

		});
		return convertView;
	}

	private void setViewValue() {
		TodaygrandBean bean = list.get(position);
		// The date string picks the heading: equal to Common.getDateStr() gives todaygrand, equal
		// to Common.getDateStr(-1) gives yesdgrand, and anything else gives bygonegrand.
		if (dashIfEmpty(bean.getDatetv()).equals(Common.getDateStr())) {
			holder.title.setText(context.getString(R.string.todaygrand));
		} else if (dashIfEmpty(bean.getDatetv()).equals(Common.getDateStr(-1))) {
			holder.title.setText(context.getString(R.string.yesdgrand));
		} else {
			holder.title.setText(context.getString(R.string.bygonegrand));
		}
		holder.datetv.setText(dashIfEmpty(bean.getDatetv()));
		holder.warmShot.setText(dashIfEmpty(bean.getWarmShot()));
		holder.warmDri.setText(dashIfEmpty(bean.getWarmDri()));
		// Duration fields pass through getMS after dashIfEmpty; count fields are shown as
		// returned.
		holder.warmDur.setText(getMS(dashIfEmpty(bean.getWarmDur())));
		holder.shotShot.setText(dashIfEmpty(bean.getShotShot()));
		holder.shotDur.setText(getMS(dashIfEmpty(bean.getShotDur())));
		holder.driDri.setText(dashIfEmpty(bean.getDriDri()));
		holder.driDur.setText(getMS(dashIfEmpty(bean.getDriDur())));
		holder.relShot.setText(dashIfEmpty(bean.getRelShot()));
		holder.relDur.setText(getMS(dashIfEmpty(bean.getRelDur())));
		holder.dekShot.setText(dashIfEmpty(bean.getDekShot()));
		holder.dekDur.setText(getMS(dashIfEmpty(bean.getDekDur())));
		holder.toaShot.setText(dashIfEmpty(bean.getToaShot()));
		holder.toaDri.setText(dashIfEmpty(bean.getToaDri()));
		holder.toaDur.setText(getMS(dashIfEmpty(bean.getToaDur())));
	}

	private String dashIfEmpty(String str) {
		// A zero value shows as -- just like a missing one.
		if (str == null || str.length() <= 0 || str.equals("0")) {
			return "--";
		}
		return str;

	}
	// 格式转换
	private String getMS(String str) {
		// Seconds become minutes and seconds: 125 gives 2′5″, and 45 gives 45″ because a zero
		// minute part is dropped. Any text other than -- must parse as an int, or Integer.valueOf
		// throws NumberFormatException.
		if (!str.equals("--")) {
			int time = Integer.valueOf(str);
			str = (time / 60 == 0 ? "" : (time / 60 + "′")) + (time % 60) + "″";
		}
		return str;
	}
}
