/*
 * Shows a score picker dialog with six buttons and a cancel label, built once in the constructor
 * from shoot_score_dialog. Callers attach one shared click listener to all six buttons with
 * setScoreSelectedListener. Cancel only dismisses, and later setContentView calls are ignored, so
 * the layout cannot be swapped.
 */
package cn.obbevel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obbevel.main.R;

import java.util.ArrayList;

public class ScoreDialog extends Dialog{
	
	private Context mContext;
	private TextView mCancel;
	
	/**
	 * Holds the six buttons in the order they are added below, so index n is btn_scoreN.
	 */
	ArrayList<Button> mBtns;
	
	public ScoreDialog(Context context) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.shoot_score_dialog, null);
		mBtns = new ArrayList<Button>();
		mBtns.add((Button)mView.findViewById(R.id.btn_score0));
		mBtns.add((Button)mView.findViewById(R.id.btn_score1));
		mBtns.add((Button)mView.findViewById(R.id.btn_score2));
		mBtns.add((Button)mView.findViewById(R.id.btn_score3));
		mBtns.add((Button)mView.findViewById(R.id.btn_score4));
		mBtns.add((Button)mView.findViewById(R.id.btn_score5));
		mCancel = (TextView)mView.findViewById(R.id.score_cancel);
		// Goes through super because this class's own setContentView overloads do nothing.
		super.setContentView(mView);
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 屏蔽所有的setContentView()
	 */

	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {
	}
	
	/**
	 * The single listener must tell the buttons apart by the View it receives; calling this again
	 * replaces the listener on every button.
	 */
	public void setScoreSelectedListener(View.OnClickListener listener){
		for(Button button:mBtns){
			button.setOnClickListener(listener);
		}

	}
}
