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

/**
 * Gallery adapter over the daily stats list. Unlike GrandView it also fills the rank fields, and
 * it shows durations as raw strings without minute/second formatting.
 */
public class MainGalleryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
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
		// The count is fixed at 1 whatever the list size, so only list.get(0) is ever bound. The
		// list must hold at least one bean.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On first use it inflates mainpageui_item and caches all field lookups in a ViewHolder
		// stored as the view's tag. Recycled views reuse that holder instead of searching again.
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
			holder = (ViewHolder) convertView.getTag();
		}
		TodaygrandBean bean = list.get(position);
		holder.datetv.setText(strIsNull(bean.getDatetv()));
		holder.warmShot.setText(strIsNull(bean.getWarmShot()));
		holder.warmDri.setText(strIsNull(bean.getWarmDri()));
		holder.warmDur.setText(strIsNull(bean.getWarmDur()));
		holder.shotShot.setText(strIsNull(bean.getShotShot()));
		holder.shotDur.setText(strIsNull(bean.getShotDur()));
		holder.driDri.setText(strIsNull(bean.getDriDri()));
		holder.driDur.setText(strIsNull(bean.getDriDur()));
		holder.relShot.setText(strIsNull(bean.getRelShot()));
		holder.relDur.setText(strIsNull(bean.getRelDur()));
		holder.dekShot.setText(strIsNull(bean.getDekShot()));
		holder.dekDur.setText(strIsNull(bean.getDekDur()));
		holder.toaShot.setText(strIsNull(bean.getToaShot()));
		holder.toaDri.setText(strIsNull(bean.getToaDri()));
		holder.toaDur.setText(strIsNull(bean.getToaDur()));
		holder.rankShot.setText(strIsNull(bean.getRankShot()));
		holder.rankDri.setText(strIsNull(bean.getRankDri()));
		holder.rankDur.setText(strIsNull(bean.getRankDur()));

		return convertView;
	}

	/**
	 * Same rule as in GrandView: null, empty or "0" display as "--".
	 */
	private String strIsNull(String str) {
		if (str == null || str.length() <= 0 || str.equals("0")) {
			return "--";
		}
		return str;

	}
}
