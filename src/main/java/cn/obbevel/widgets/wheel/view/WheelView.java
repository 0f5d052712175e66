/*
 * Keeps one child per visible row, rebuilt from the adapter around mCurrentItem whenever the item,
 * adapter, cyclic flag or row count changes. A drag scrolls the rows by an offset of at most half
 * a row either way. Each time the offset passes half a row, the current item steps by one, the
 * rows are rebuilt and the offset shifts back by a full row, so the content appears to move
 * continuously. On release an animator brings the offset back to 0. Each change of item is
 * reported to every changing listener with its old and new index.
 */
package cn.obbevel.widgets.wheel.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.obbevel.widgets.wheel.adapter.WheelViewAdapter;

/**
 * A vertical picker showing visibleItems rows of the adapter with the current item in the middle
 * row. Dragging by one row height moves the current item by one; a cyclic wheel wraps at its ends,
 * another one stops there. On release the rows settle back into place with the interpolator.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private Interpolator mInterpolator;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint mBandPaint = new Paint();
	private float mOffset, mLastY;
	private ValueAnimator mSettle;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		mBandPaint.setColor(0x3300A0FF);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		int count = adapter.getItemsCount();
		// A shorter new adapter pulls the current item to its last index before the rows are
		// built.
		if (mCurrentItem >= count) {
			setCurrentItem(count - 1);
		}
		rebuild();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// For a count of 10, index -1 becomes 9 when cyclic and 0 otherwise.
		index = mCyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			rebuild();
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		rebuild();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		rebuild();
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private void rebuild() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getItemsCount();
		// Builds visibleItems / 2 rows on each side of the current one, so an even count still
		// builds an odd number of rows: 4 gives 5.
		for (int i = mCurrentItem - mVisibleItems / 2; i <= mCurrentItem + mVisibleItems / 2; i++) {
			int index = mCyclic && count > 0 ? (i % count + count) % count : i;
			// Beyond the items of a non-cyclic wheel the row is left blank, which keeps the
			// current item in the middle row.
			View item = index >= 0 && index < count ? mAdapter.getItem(index, null, this)
					: mAdapter.getEmptyItem(null, this);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private int rowHeight() {
		return getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mSettle != null) {
				mSettle.cancel();
			}
			mLastY = event.getY();
			// Stops parents such as a scroll view from taking the vertical drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			drag(event.getY() - mLastY);
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSettle = ValueAnimator.ofFloat(mOffset, 0);
			mSettle.setInterpolator(mInterpolator);
			mSettle.setDuration(300);
			mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setOffset((Float) animation.getAnimatedValue());
				}
			});
			mSettle.start();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Moves the rows down by dy pixels; each half row passed changes the current item. */
	private void drag(float dy) {
		int h = rowHeight();
		float offset = mOffset + dy;
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		// A positive dy means the rows moved down, showing earlier items, so the index goes down.
		// The loops stop at the ends of a non-cyclic wheel, where the clamp below leaves the rows
		// at most half a row out.
		while (h > 0 && offset > h / 2f && (mCyclic || mCurrentItem > 0)) {
			setCurrentItem(mCurrentItem - 1);
			offset -= h;
		}
		while (h > 0 && offset < -h / 2f && (mCyclic || mCurrentItem < count - 1)) {
			setCurrentItem(mCurrentItem + 1);
			offset += h;
		}
		setOffset(Math.max(-h / 2f, Math.min(h / 2f, offset)));
	}

	private void setOffset(float offset) {
		mOffset = offset;
		// scrollTo with the negated offset moves the children down by offset pixels.
		scrollTo(0, (int) -offset);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() > 0) {
			View middle = getChildAt(getChildCount() / 2);
			canvas.drawRect(0, middle.getTop() + getScrollY(), getWidth(), middle.getBottom() + getScrollY(), mBandPaint);
		}
	}
}
