/*
 * Draws a pill-shaped track filling the view, with a white knob at its left end when off or its
 * right end when on. Every released touch flips the state and reports it to the listener, while
 * setChecked only redraws.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap by the user flips it and
 * tells the listener; setChecked sets the state quietly.
 */
public class WiperSwitch extends View {

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean checked;
	private OnChangedListener listener;

	public WiperSwitch(Context context) {
		super(context);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Prefers a height of 30 dp and twice that as width, e.g. 90 by 45 pixels at density 1.5.
		// The parent's spec can override either through resolveSize.
		int h = (int) (30 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(h * 2, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setChecked(!checked);
			if (listener != null) {
				listener.OnChanged(this, checked);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), r = h / 2;
		track.set(0, 0, getWidth(), h);
		paint.setColor(checked ? 0xFF4CAF50 : Color.LTGRAY);
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius is 2 pixels less than half the height, so the track shows around it.
		// Its centre sits one radius in from whichever end is active.
		canvas.drawCircle(checked ? getWidth() - r : r, r, r - 2, paint);
	}
}
