/*
 * Turns each array element into its String.valueOf text in a centred TextView, reusing a passed-in
 * TextView when there is one.
 */
package cn.obbevel.widgets.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred text line showing the element. The array
 * never changes, so there is nothing to tell observers.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = (TextView) getEmptyItem(convertView, parent);
		// An index outside the array gives a blank row instead of failing.
		view.setText(index >= 0 && index < items.length ? String.valueOf(items[index]) : "");
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A reused TextView keeps its earlier gravity, size and padding and is only blanked.
		if (convertView instanceof TextView) {
			((TextView) convertView).setText("");
			return convertView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		// Padding is 8 dp above and below, e.g. 24 pixels at density 3.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		return view;
	}

	/**
	 * Registration is ignored; the adapter holds no observers.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
