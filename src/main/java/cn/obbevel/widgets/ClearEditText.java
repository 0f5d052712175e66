/*
 * Puts a clear icon in the right compound-drawable slot while the field has focus and text, and
 * empties the text when a touch is released over that icon. The icon is kept in mClear and is
 * swapped in and out of the slot rather than recreated.
 */
package cn.obbevel.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.obbevel.main.R;

/**
 * An EditText with a clear button at its right end, shown while it has focus and text; touching
 * the button empties the field.
 */
public class ClearEditText extends EditText {

	private Drawable mClear;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable, so one set in the layout wins over the default icon.
		mClear = getCompoundDrawables()[2];
		if (mClear == null) {
			mClear = getResources().getDrawable(R.drawable.edit_clear, null);
		}
		// setCompoundDrawables needs the drawable's bounds set beforehand, unlike the
		// WithIntrinsicBounds variant.
		mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the column between the start of the right padding-plus-drawable area and
		// the plain right padding, so only the icon column counts. The event is consumed so the
		// EditText does not also handle it.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClear : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int after) {
		super.onTextChanged(s, start, before, after);
		// Also called by the constructor of EditText, before the button exists.
		if (mClear != null) {
			setClearIconVisible(hasFocus() && s.length() > 0);
		}
	}
}
