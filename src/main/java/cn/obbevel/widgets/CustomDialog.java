/*
 * A confirm dialog with a title, a message, two buttons and an optional checkbox. The constructor
 * stores the texts and the flag, then setCustomDialog inflates the layout once and installs it.
 * Callers attach behaviour afterwards through the three setters.
 */
package cn.obbevel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.obbevel.main.R;

/**自定义通用Dialog
 *
 */
public class CustomDialog extends Dialog{

	private Button shibtn,foubtn;
	private TextView title,msg;
	private CheckBox showbox;
	private String tStr,mStr;
	private Context mContext;
	private boolean	 isbox;
	
	public CustomDialog(Context context, String strT, String strM, boolean isshowbox) {
		super(context, R.style.dialog);
		mContext = context;
		tStr = strT;
		mStr = strM;
		isbox = isshowbox;
		// Touching outside the window does not cancel the dialog.
		setCanceledOnTouchOutside(false);
		setCustomDialog();
	}
	
	private void setCustomDialog() {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.hotbody_dialog, null);
		shibtn = (Button)mView.findViewById(R.id.dialog_shi);
		foubtn = (Button)mView.findViewById(R.id.dialog_fou);
		title = (TextView)mView.findViewById(R.id.dialot_title);
		msg = (TextView)mView.findViewById(R.id.dialot_msg);
		showbox = (CheckBox)mView.findViewById(R.id.isshow_box);
		// GONE rather than INVISIBLE, so the hidden checkbox takes up no space.
		if(isbox){
			showbox.setVisibility(View.VISIBLE);
		}else{
			showbox.setVisibility(View.GONE);
		}
		// A null or empty string leaves whatever text the layout already holds.
		if(tStr != null && tStr.length() > 0){
			title.setText(tStr);
		}
		if(mStr != null && mStr.length() > 0){
			msg.setText(mStr);
		}
		// This goes through super because this class's setContentView overrides do nothing.
		super.setContentView(mView);
	}
	
	/**
	 * The body is empty, so outside calls cannot replace the inflated layout.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		
	}
	
	@Override
	public void setContentView(View view) {
		
	}
	
	@Override
	public void setContentView(int layoutResID) {
		
	}
	
	/**取消按钮
	 * @param listener
	 */
	public void setFouBtn(View.OnClickListener listener){
		// The dialog is not dismissed here; the listener must call dismiss if the button should
		// close it.
		foubtn.setOnClickListener(listener);
	}
	
	/**确定按钮
	 * @param listener
	 */
	public void setShiBtn(View.OnClickListener listener){
		shibtn.setOnClickListener(listener);
	}
	
	/**复选
	 * @param listener
	 */
	public void setBoxBtn(CompoundButton.OnCheckedChangeListener listener){
		showbox.setOnCheckedChangeListener(listener);
	}
	
}
