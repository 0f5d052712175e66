/*
 * Shows a menu at child index 0 behind full-width content and opens it purely by translation.
 * setOffset maps an offset from 0 to menuWidth() to the content's shift and to a parallax shift of
 * the menu, and onLayout reapplies the offset for mOpen after every layout. onInterceptTouchEvent
 * records a gesture's down point and starting offset and decides whether to take the gesture;
 * onTouchEvent follows the finger and snaps open or shut on release. drawChild darkens the menu
 * and draws a shadow at the content's edge.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A menu lying behind the content. Opening the menu slides the content aside (to the right in mode
 * LEFT, to the left in mode RIGHT) until only the behind offset of it still shows. The user can
 * drag the content (anywhere in touch mode FULLSCREEN, from the edge in MARGIN, not at all in NONE)
 * and a touch on the shown strip of content closes the menu.
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * LEFT and TOUCHMODE_MARGIN share the value 0. Any mode other than LEFT acts as right, and any
	 * touch mode other than these two allows no drag while the menu is closed.
	 */
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu, mContent;
	private int mMode = LEFT, mTouchMode = TOUCHMODE_MARGIN, mBehindOffset, mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree, mScrollScale;
	private boolean mOpen, mDragging;
	private int mOffset;
	private float mDownX, mDownY, mStartOffset;
	private final int mTouchSlop;
	private final Paint mFadePaint = new Paint();

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, 0);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content);
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(Drawable shadow) {
		mShadow = shadow;
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		requestLayout();
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void showMenu() {
		mOpen = true;
		setOffset(menuWidth());
	}

	public void showContent() {
		mOpen = false;
		setOffset(0);
	}

	public void toggle() {
		if (mOpen) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private int direction() {
		return mMode == LEFT ? 1 : -1;
	}

	/** Slides the content aside by offset pixels (0 is closed, menuWidth() open). */
	private void setOffset(int offset) {
		mOffset = offset;
		if (mContent != null) {
			mContent.setTranslationX(direction() * offset);
		}
		if (mMenu != null) {
			// The menu starts shifted by the unrevealed width times mScrollScale and reaches 0
			// when fully open. With menu width 300, offset 100 and scale 0.5 in mode LEFT, it sits
			// at -100.
			mMenu.setTranslationX(-direction() * (menuWidth() - offset) * mScrollScale);
			// The menu is hidden behind closed content, which need not be opaque.
			mMenu.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int exactH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY), exactH);
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), exactH);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		if (mMenu != null) {
			int left = mMode == LEFT ? 0 : mBehindOffset;
			mMenu.layout(left, 0, left + menuWidth(), h);
		}
		if (mContent != null) {
			mContent.layout(0, 0, w, h);
		}
		setOffset(mOpen ? menuWidth() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = mOffset;
			mDragging = false;
			// A down on the visible strip of content while open is taken at once, so the child
			// never receives the tap that closes the menu.
			return mOpen && onContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			mDragging = startsDrag(ev);
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return mOpen || canDrag();
		case MotionEvent.ACTION_MOVE:
			mDragging = mDragging || startsDrag(ev);
			if (mDragging) {
				// The drag is measured from the offset at the down event, so a drag that starts
				// only after the slop still follows the finger exactly. The result is clamped to
				// 0..menuWidth().
				float offset = mStartOffset + direction() * (ev.getX() - mDownX);
				setOffset((int) Math.max(0, Math.min(menuWidth(), offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past half the menu width opens it, and any other drag closes it. With no
			// drag, only a tap on the shown content while open closes the menu.
			if (mDragging && mOffset > menuWidth() / 2) {
				showMenu();
			} else if (mDragging || mOpen && onContent(mDownX)) {
				showContent();
			}
			mDragging = false;
			return true;
		}
		return false;
	}

	/** Whether x lies on the part of the content that shows. */
	private boolean onContent(float x) {
		float left = mContent == null ? 0 : mContent.getLeft() + mContent.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	/** A sideways move past the touch slop, where the touch mode allows a drag. */
	private boolean startsDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		return canDrag() && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	private boolean canDrag() {
		if (mOpen) {
			return true;
		}
		float edge = mMode == LEFT ? mDownX : getWidth() - mDownX;
		// In margin mode a closed menu can be dragged only from within half the behind offset of
		// the edge it opens from. With an offset of 60 in mode LEFT, that means x under 30.
		return mTouchMode == TOUCHMODE_FULLSCREEN || mTouchMode == TOUCHMODE_MARGIN && edge < mBehindOffset / 2f;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mMenu && mFadeDegree > 0) {
			// closed goes from 1 when shut to 0 when fully open, so the menu is darkest while
			// hidden. A zero menu width counts as shut.
			float closed = menuWidth() == 0 ? 1 : 1 - (float) mOffset / menuWidth();
			// Only the alpha byte is set, giving black at 255 times the fade degree times closed.
			// For example, degree 0.5 when shut gives alpha 127.
			mFadePaint.setColor(((int) (255 * mFadeDegree * closed) << 24));
			canvas.drawRect(mMenu.getLeft(), 0, mMenu.getRight(), getHeight(), mFadePaint);
		} else if (child == mContent && mShadow != null) {
			int edge = (int) (mContent.getLeft() + mContent.getTranslationX()) + (mMode == LEFT ? 0 : getWidth());
			int left = mMode == LEFT ? edge - mShadowWidth : edge;
			mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
		return more;
	}
}
