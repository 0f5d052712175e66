package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from 12 o'clock as the progress goes from 0 to getMax() (360, one
 * step a degree). setProgress may be called from any thread.
 */
public class CircleRound extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private volatile int progress;

	public CircleRound(Context context) {
		super(context);
	}

	public CircleRound(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMax() {
		return 360;
	}

	public void setProgress(int progress) {
		this.progress = Math.min(progress, getMax());
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float half = stroke / 2;
		oval.set(half, half, getWidth() - half, getHeight() - half);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.DKGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(255, 160, 0));
		canvas.drawArc(oval, -90, progress * 360f / getMax(), false, paint);
	}
}
