/*
 * Robolectric tests that drive three widgets directly on the application context and check what
 * they report back: a WheelView fed by array adapters, a RadarView given synthetic touch-downs,
 * and a WiperSwitch whose listener records which states it was told of.
 */
package cn.obbevel.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obbevel.widgets.wheel.adapter.ArrayWheelAdapter;
import cn.obbevel.widgets.wheel.view.WheelView;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Gives the labels 1..n, so days(31) is a 31-item month whose indices run 0..30.
	 */
	private static Integer[] days(int n) {
		Integer[] d = new Integer[n];
		for (int i = 0; i < n; i++) {
			d[i] = i + 1;
		}
		return d;
	}

	@Test
	public void dayWheelKeepsItsSelectionInsideAShorterMonthAndWrapsWhenCyclic() {
		WheelView wheel = new WheelView(context, null);
		wheel.setViewAdapter(new ArrayWheelAdapter<Integer>(context, days(31)));
		wheel.setCurrentItem(30);
		// Day 31 (index 30) is selected, and then the adapter is swapped for a 28-item one; the
		// wheel is expected to clamp the selection to 27, the last index that still exists.
		wheel.setViewAdapter(new ArrayWheelAdapter<Integer>(context, days(28)));
		assertEquals(27, wheel.getCurrentItem());
		wheel.setCyclic(true);
		// With cyclic on, index 28 is one past the end of 28 items and is expected to wrap round
		// to 0.
		wheel.setCurrentItem(28);
		assertEquals(0, wheel.getCurrentItem());
	}

	@Test
	public void radarTellsWhichAxisEndWasTouched() {
		RadarView radar = new RadarView(context);
		radar.setViewtvSize(400);
		long t = SystemClock.uptimeMillis();
		// The first axis points up: its end is 0.35 * 400 above the centre.
		radar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 205, 62, 0));
		assertEquals(0, radar.pointIsInDistan());
		// A touch at the centre, away from every axis end, is expected to give 10 rather than an
		// axis index.
		radar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		assertEquals(10, radar.pointIsInDistan());
	}

	@Test
	public void switchTellsOnlyUserTaps() {
		WiperSwitch ws = new WiperSwitch(context);
		// told[1] records a report of true and told[0] a report of false.
		final boolean[] told = new boolean[2];
		ws.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				told[checkState ? 1 : 0] = true;
			}
		});
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP passed straight to onTouchEvent counts as a tap and is expected to
		// report true. The later setChecked(false) is a call from code and is expected to report
		// nothing, so told[0] stays false.
		ws.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		ws.setChecked(false);
		assertEquals(true, told[1]);
		assertEquals(false, told[0]);
	}
}
