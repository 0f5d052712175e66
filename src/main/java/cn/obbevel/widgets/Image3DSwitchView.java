package cn.obbevel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows its child images side by side in a ring: the current one large in the middle, the others
 * smaller to its left and right behind it. A swipe or scrollToNext/scrollToPrevious turns the ring
 * by one image and tells the listener the index of the new current image.
 */
public class Image3DSwitchView extends ViewGroup {

	public interface OnImageSwitchListener {
		void onImageSwitch(int currentImage);
	}

	private static final float SIDE_SCALE = 0.75f;
	private int mCurrentImage;
	private OnImageSwitchListener mListener;
	private float mDownX;
	private final int mTouchSlop;

	public Image3DSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
	}

	public void setOnImageSwitchListener(OnImageSwitchListener listener) {
		mListener = listener;
	}

	public void setCurrentImage(int index) {
		mCurrentImage = index;
		requestLayout();
	}

	public void scrollToNext() {
		switchBy(1);
	}

	public void scrollToPrevious() {
		switchBy(-1);
	}

	private void switchBy(int step) {
		int n = getChildCount();
		if (n == 0) {
			return;
		}
		mCurrentImage = ((mCurrentImage + step) % n + n) % n;
		requestLayout();
		if (mListener != null) {
			mListener.onImageSwitch(mCurrentImage);
		}
	}

	/** Place of a child relative to the current image: 0 is the middle, negative to the left. */
	private int relative(int index) {
		int n = getChildCount();
		int rel = ((index - mCurrentImage) % n + n) % n;
		return rel > n / 2 ? rel - n : rel;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = 0;
		int hMode = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(w * 3 / 5, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), hMode));
			h = Math.max(h, child.getMeasuredHeight());
		}
		setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int rel = relative(i);
			int left = (r - l - w) / 2 + rel * w * 2 / 3;
			child.layout(left, 0, left + w, b - t);
			float scale = rel == 0 ? 1f : SIDE_SCALE;
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int drawingPosition) {
		// The farthest images first, the current one last (on top).
		int k = 0;
		for (int d = childCount; d >= 0; d--) {
			for (int i = 0; i < childCount; i++) {
				if (Math.abs(relative(i)) == d && k++ == drawingPosition) {
					return i;
				}
			}
		}
		return drawingPosition;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			if (dx < -mTouchSlop) {
				scrollToNext();
			} else if (dx > mTouchSlop) {
				scrollToPrevious();
			}
			break;
		}
		return true;
	}
}
