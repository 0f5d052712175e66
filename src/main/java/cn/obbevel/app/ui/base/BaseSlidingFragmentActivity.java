package cn.obbevel.app.ui.base;

import android.view.View;
import android.view.ViewGroup;

import cn.obbevel.widgets.SlidingActivityBase;
import cn.obbevel.widgets.SlidingMenu;

/**
 * A BLE screen with a sliding menu behind its content. The menu holds both the content and the
 * behind view and is itself the content view of the window, so findViewById finds the views of
 * both.
 */
public abstract class BaseSlidingFragmentActivity extends BleProfileServiceReadyNonFuncActivity
		implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		getSlidingMenu().setContent(view);
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		getSlidingMenu().setMenu(view);
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	@Override
	public void toggle() {
		getSlidingMenu().toggle();
	}

	@Override
	public void showContent() {
		getSlidingMenu().showContent();
	}

	@Override
	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	/** There is only one menu: it is shown. */
	@Override
	public void showSecondaryMenu() {
		getSlidingMenu().showMenu();
	}

	/** Only the content slides; there is no action bar to slide with it. */
	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
	}
}
