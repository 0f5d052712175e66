/*
 * Inflates the warm-up page and makes its bottom button open WarmUpEndUI through the stored
 * Context.
 */
package cn.obbevel.app.ui.leftui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.obbevel.app.ui.warmup.WarmUpEndUI;
import cn.obbevel.main.R;

public class WarmUpUI {
	private Context context;
	private LayoutInflater inflater;

	public WarmUpUI(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public View getViews() {
		// Inflated with no parent on each call, so every getViews call returns a new, unattached
		// view with its own listener.
		View view = this.inflater.inflate(R.layout.hotbody_ui, null);
		TextView text = (TextView) view.findViewById(R.id.hotbody_bottombtn);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WarmUpEndUI.class);
				context.startActivity(intent);

			}
		});
		return view;
	}
}
