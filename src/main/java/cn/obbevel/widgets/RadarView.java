package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * A five-axis radar chart in a square of the given size. Each value (0 to 100) is drawn along its
 * axis, the first pointing up and the others clockwise. The ends of the axes are touch targets:
 * pointIsInDistan tells which one the last touch hit.
 */
public class RadarView extends View {

	private static final int COUNT = 5;
	private static final double MAX = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int size;
	private double[] data = new double[COUNT];
	private float touchX = -1, touchY = -1;

	public RadarView(Context context) {
		super(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewtvSize(int size) {
		this.size = size;
		requestLayout();
		invalidate();
	}

	public void setData(double[] data) {
		this.data = data;
		invalidate();
	}

	/** The axis (0 to 4) whose end lies within a tenth of the size of the last touch, or 10. */
	public int pointIsInDistan() {
		for (int i = 0; i < COUNT; i++) {
			if (Math.hypot(touchX - pointX(i, 1), touchY - pointY(i, 1)) < size / 10.0) {
				return i;
			}
		}
		return 10;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (size > 0) {
			setMeasuredDimension(size, size);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private float pointX(int i, double scale) {
		return (float) (size / 2.0 + size * 0.35 * scale * Math.sin(2 * Math.PI * i / COUNT));
	}

	private float pointY(int i, double scale) {
		return (float) (size / 2.0 - size * 0.35 * scale * Math.cos(2 * Math.PI * i / COUNT));
	}

	private Path polygon(double[] scales) {
		Path path = new Path();
		for (int i = 0; i < COUNT; i++) {
			if (i == 0) {
				path.moveTo(pointX(i, scales[i]), pointY(i, scales[i]));
			} else {
				path.lineTo(pointX(i, scales[i]), pointY(i, scales[i]));
			}
		}
		path.close();
		return path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		double[] scales = new double[COUNT];
		for (int ring = 1; ring <= 4; ring++) {
			Arrays.fill(scales, ring / 4.0);
			canvas.drawPath(polygon(scales), paint);
		}
		for (int i = 0; i < COUNT; i++) {
			canvas.drawLine(size / 2f, size / 2f, pointX(i, 1), pointY(i, 1), paint);
			scales[i] = Math.max(0, Math.min(MAX, data[i])) / MAX;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x80FFA000);
		canvas.drawPath(polygon(scales), paint);
		paint.setColor(Color.rgb(255, 160, 0));
		for (int i = 0; i < COUNT; i++) {
			canvas.drawCircle(pointX(i, 1), pointY(i, 1), size / 40f, paint);
		}
	}
}
