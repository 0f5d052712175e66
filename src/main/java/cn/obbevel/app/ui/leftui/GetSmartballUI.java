/*
 * Inflates the getball_ui layout for the get-a-ball page; each getViews call makes a new view with
 * no parent, which the caller attaches.
 */
package cn.obbevel.app.ui.leftui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.obbevel.main.R;

/**
 * Get-a-smart-ball page: tells how to get the ball.
 */
public class GetSmartballUI {
	private Context context;
	private LayoutInflater inflater;

	public GetSmartballUI(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public View getViews() {
		return this.inflater.inflate(R.layout.getball_ui, null);
	}
}
