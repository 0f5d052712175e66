/*
 * Declares what an activity hosting a SlidingMenu offers: setting the view behind the content,
 * reaching the menu, and switching between content, menu and secondary menu.
 */
package cn.obbevel.widgets;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public void setBehindContentView(View view);

	public void setBehindContentView(int layoutResId);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean enabled);

}
