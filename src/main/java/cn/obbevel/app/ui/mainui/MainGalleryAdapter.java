/*
 * Adapts a list of TodaygrandBean for an adapter view, rendering entries into the mainpageui_item
 * layout, rank fields included. getView uses the view-holder pattern: a fresh view has its
 * TextViews looked up once and stored in its tag, while a recycled view returns them through
 * getTag. Every field is then filled through dashIfEmpty, and durations are shown as stored with
 * no time formatting.
 */
package cn.obbevel.app.ui.mainui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbevel.app.bean.TodaygrandBean;
import cn.obbevel.main.R;

import java.util.List;

public class MainGalleryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds whichever holder getView last created or fetched; it is valid only during that call.
	 */
	private ViewHolder holder;
	private List<TodaygrandBean> list;

	class ViewHolder {
		TextView datetv, warmShot, warmDri, warmDur, shotShot, shotDur, driDri,
				driDur, relShot, relDur, dekShot, dekDur, toaShot, toaDri,
				toaDur, rankShot, rankDri, rankDur;
	}

	public MainGalleryAdapter(Context context, List<TodaygrandBean> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the bean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is inflated and searched only when there is no view to recycle; the holder is
		// then kept in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.mainpageui_item, null);
			holder.datetv = (TextView) convertView
					.findViewById(R.id.main_item_date);
			holder.warmShot = (TextView) convertView
					.findViewById(R.id.warmshot);
			holder.warmDri = (TextView) convertView.findViewById(R.id.warmdri);
			holder.warmDur = (TextView) convertView.findViewById(R.id.warmdur);
			holder.shotShot = (TextView) convertView
					.findViewById(R.id.shotshot);
			holder.shotDur = (TextView) convertView.findViewById(R.id.shotdur);
			holder.driDri = (TextView) convertView.findViewById(R.id.dridri);
			holder.driDur = (TextView) convertView.findViewById(R.id.dridur);
			holder.relShot = (TextView) convertView.findViewById(R.id.relshot);
			holder.relDur = (TextView) convertView.findViewById(R.id.reldur);
			holder.dekShot = (TextView) convertView.findViewById(R.id.dekshot);
			holder.dekDur = (TextView) convertView.findViewById(R.id.dekdur);
			holder.toaShot = (TextView) convertView.findViewById(R.id.toashot);
			holder.toaDri = (TextView) convertView.findViewById(R.id.toadri);
			holder.toaDur = (TextView) convertView.findViewById(R.id.toadur);
			holder.rankShot = (TextView) convertView.findViewById(R.id.rankshot);
			holder.rankDri = (TextView) convertView.findViewById(R.id.rankdri);
			holder.rankDur = (TextView) convertView.findViewById(R.id.rankdur);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries its holder, so no findViewById call is repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call, so a recycled view never keeps text from an
		// earlier bean.
		TodaygrandBean bean = list.get(position);
		holder.datetv.setText(dashIfEmpty(bean.getDatetv()));
		holder.warmShot.setText(dashIfEmpty(bean.getWarmShot()));
		holder.warmDri.setText(dashIfEmpty(bean.getWarmDri()));
		holder.warmDur.setText(dashIfEmpty(bean.getWarmDur()));
		holder.shotShot.setText(dashIfEmpty(bean.getShotShot()));
		holder.shotDur.setText(dashIfEmpty(bean.getShotDur()));
		holder.driDri.setText(dashIfEmpty(bean.getDriDri()));
		holder.driDur.setText(dashIfEmpty(bean.getDriDur()));
		holder.relShot.setText(dashIfEmpty(bean.getRelShot()));
		holder.relDur.setText(dashIfEmpty(bean.getRelDur()));
		holder.dekShot.setText(dashIfEmpty(bean.getDekShot()));
		holder.dekDur.setText(dashIfEmpty(bean.getDekDur()));
		holder.toaShot.setText(dashIfEmpty(bean.getToaShot()));
		holder.toaDri.setText(dashIfEmpty(bean.getToaDri()));
		holder.toaDur.setText(dashIfEmpty(bean.getToaDur()));
		holder.rankShot.setText(dashIfEmpty(bean.getRankShot()));
		holder.rankDri.setText(dashIfEmpty(bean.getRankDri()));
		holder.rankDur.setText(dashIfEmpty(bean.getRankDur()));

		return convertView;
	}

	private String dashIfEmpty(String str) {
		// Null, empty and "0" all render as --.
		if (str == null || str.length() <= 0 || str.equals("0")) {
			return "--";
		}
		return str;

	}
}
