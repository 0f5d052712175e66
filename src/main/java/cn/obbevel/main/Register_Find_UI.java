/*
 * Registration and password-reset screen; the "RF" intent extra selects reset mode when it equals
 * "findpwd" and registration otherwise. Tapping the code button starts a one-second countdown task
 * and posts the phone number to the code service on a background thread, keeping the returned code
 * in memory. On submit, checkEditInfo compares the entered code and phone with those from the
 * request, then another thread runs Register or updataPwd. Worker threads report only through
 * sendMsg, whose what-codes the handler turns into toasts or countdown labels on the main thread.
 * phoneNum is set only by getCode, so a code must be requested before submitting.
 */
package cn.obbevel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbevel.app.bean.CodeBean;
import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.ui.setting.SettingMyInfoUI;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.HttpPostUtils;
import cn.obbevel.widgets.ClearEditText;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.common.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Register_Find_UI extends Activity implements View.OnClickListener {

	private TextView title;
	private TextView leftbtn;
	private TextView rightbtn;
	private ImageView image;
	private EditText codeedit;
	private ClearEditText uname, upwd, upwd1;
	private Button getcode;
	private Button regfind;
	private String phoneNum;
	private String flag;
	private LinearLayout otherlayout;
	private TextView othertext;

	/**
	 * Last code returned by the server, compared in checkEditInfo; empty until a getCode request
	 * succeeds.
	 */
	private String code = "";
	private Timer timer;
	/**
	 * Seconds left in the countdown; set back to 60 by the handler when it reaches 0.
	 */
	private int times = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_reg_findpwd_ui);
		initViews();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.ntt_center);
		leftbtn = (TextView) findViewById(R.id.ntt_left);
		rightbtn = (TextView) findViewById(R.id.ntt_right);
		image = (ImageView) findViewById(R.id.urf_img);
		codeedit = (EditText) findViewById(R.id.urf_code_edit);
		uname = (ClearEditText) findViewById(R.id.urf_uname);
		upwd = (ClearEditText) findViewById(R.id.urf_pwd);
		upwd1 = (ClearEditText) findViewById(R.id.urf_pwd1);
		getcode = (Button) findViewById(R.id.urf_code_btn);
		regfind = (Button) findViewById(R.id.urf_bottom_btn);
		othertext = (TextView) findViewById(R.id.other_login_text);
		otherlayout = (LinearLayout) findViewById(R.id.other_login_layout);
		rightbtn.setVisibility(View.GONE);
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		flag = getIntent().getStringExtra("RF");
		// Reset mode hides the other-login area and relabels the button and title.
		if (flag.equals("findpwd")) {
			otherlayout.setVisibility(View.GONE);
			othertext.setVisibility(View.GONE);
			regfind.setText(R.string.updatepwd);
			title.setText(R.string.updatepwd);
		} else {
			regfind.setText(R.string.register);
			title.setText(R.string.register);
		}
		timer = new Timer();
		// The code field stays disabled until a code is requested.
		codeedit.setEnabled(false);
		getcode.setOnClickListener(this);
		regfind.setOnClickListener(this);
		leftbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ntt_left:
			intent = new Intent(getApplicationContext(), LoginUI.class);
			startActivity(intent);
			finish();
			break;
		case R.id.urf_code_btn:
			if (!Common.isConnectNet(getApplicationContext())) {
				Common.showToast(getApplicationContext(), R.string.netnotopen);
				break;
			}
			// The button stays disabled until the handler sees the countdown reach 0.
			codeedit.setEnabled(true);
			getcode.setEnabled(false);
			new Thread() {
				public void run() {
					super.run();
					// A fresh task is scheduled each time: first tick after 1 ms, then every 1000
					// ms. The countdown runs whatever getCode's request returns, and getCode
					// blocks this thread on the network.
					timer.schedule(task = newTask(), 1, 1000);
					getCode();
				};
			}.start();

			break;
		case R.id.urf_bottom_btn:
			if (!Common.isConnectNet(getApplicationContext())) {
				Common.showToast(getApplicationContext(), R.string.netnotopen);
				break;
			}
			if (!checkEditInfo()) {
				break;
			}
			new Thread() {
				public void run() {
					super.run();
					// The flag read in initViews selects reset or registration.
					if (flag.equals("findpwd")) {// 修改登录密码
						updataPwd();
					} else {
						Register();
					}
				};
			}.start();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(), LoginUI.class);
			startActivity(intent);
			finish();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	private void getCode() {
		// Checks run in order: empty phone posts 4, bad format posts 5, otherwise 6 shows the
		// label before the request. A null reply posts 3, and a non-success status posts 2 with
		// the server message; success stores the code silently.
		if (!Common.isHadInfo(uname)) {
			sendMsg(4, "");
		} else {
			phoneNum = Common.getInfo(uname);
			if (!isMobile(phoneNum)) {
				sendMsg(5, "");
			} else {
				sendMsg(6, "");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", phoneNum));
				String result = HttpPostUtils.requestByPost(BallURL.GETCODE,
						params);
				if (result == null) {
					sendMsg(3, "");
				} else {
					JsonDataBean jdb = JSONObject.parseObject(result,
							JsonDataBean.class);
					if (jdb.getStatus().equals(BallURL.STATUS)) {
						CodeBean cb = JSONObject.parseObject(jdb.getData(),
								CodeBean.class);
						code = cb.getCode();
						Log.i("TAG", "code received");
					} else {
						sendMsg(2, jdb.getMsg());
					}
				}

			}
		}
	}

	/**
	 * Sends phone, password and utype "1". On success it saves the returned uid in Common.ID and
	 * in preferences, stores the phone as MYCOUNT, toasts the server message, opens
	 * SettingMyInfoUI with "LOGIN" and finishes.
	 */
	private void Register() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phoneNum));
		params.add(new BasicNameValuePair("password", Common.getInfo(upwd)));
		params.add(new BasicNameValuePair("utype", "1"));
		String result = HttpPostUtils.requestByPost(BallURL.REGISTER, params);
		if (result == null) {
			sendMsg(3, "");
		} else {
			Log.i("TAG", "result = " + result);
			JsonDataBean jdb = JSONObject
					.parseObject(result, JsonDataBean.class);
			if (jdb.getStatus().equals(BallURL.STATUS)) {
				Common.ID = JSONObject.parseObject(jdb.getData()).getString("uid");
				Common.setPreference("uid", Common.ID);
				Common.setPreference("MYCOUNT", phoneNum);
				sendMsg(2, jdb.getMsg());
				Intent intent = new Intent(getApplicationContext(),
						SettingMyInfoUI.class);
				intent.putExtra("SettingMyInfoUI", "LOGIN");
				startActivity(intent);
				finish();
			} else {
				sendMsg(2, jdb.getMsg());
			}
		}
	}

	private void updataPwd() {
		// Sends phone, new password and the entered code; both outcomes toast the server message
		// and the screen stays open.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phoneNum));
		params.add(new BasicNameValuePair("password", Common.getInfo(upwd)));
		params.add(new BasicNameValuePair("code", Common.getInfo(codeedit)));
		String result = HttpPostUtils.requestByPost(BallURL.RESETPWD, params);
		if (result == null) {
			sendMsg(3, "");
		} else {
			JsonDataBean jdb = JSONObject
					.parseObject(result, JsonDataBean.class);
			if (jdb.getStatus().equals(BallURL.STATUS)) {
				sendMsg(2, jdb.getMsg());
			} else {
				sendMsg(2, jdb.getMsg());
			}
		}
	}

	/** 校验输入，全部通过时返回 true */
	private boolean checkEditInfo() {
		// The first failing check shows its toast: phone present, phone equal to the one that
		// requested the code, code present, code matching, password, confirmation, then the two
		// passwords equal.
		if (!Common.isHadInfo(uname)) {
			showToast(R.string.neterror1);
		} else if (!Common.getInfo(uname).equals(phoneNum)) {
			showToast(R.string.curphone);
		} else if (!Common.isHadInfo(codeedit)) {
			showToast(R.string.entercode);
		} else if (!code.equals(Common.getInfo(codeedit))) {
			showToast(R.string.codeerro);
		} else if (!Common.isHadInfo(upwd)) {
			showToast(R.string.enterpwd);
		} else if (!Common.isHadInfo(upwd1)) {
			showToast(R.string.enterpwd1);
		} else if (!Common.getInfo(upwd).equals(Common.getInfo(upwd1))) {
			showToast(R.string.pwdsnoequals);
		} else {
			return true;
		}
		return false;
	}

	private void showToast(int id) {
		Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * obj carries the server text for what 2; other codes pass an empty string.
	 */
	private void sendMsg(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	private boolean isMobile(String mobiles) {
		// Example: 13812345678 matches (11 characters, leading 1, 3 in the class), while
		// 12812345678 fails at the second character.
		Pattern pattern = Pattern
				.compile("^[1][3,4,5,7,8][0-9]{9}$"); // 验证手机号
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}

	/**
	 * Main-thread dispatcher for the what-codes: 2 toasts server text, 3 a network error, 4 an
	 * empty phone, 5 a bad phone format, and 6 updates the countdown label.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				Common.showToast(getApplicationContext(), msg.obj.toString());
				break;
			case 3:
				Common.showToast(getApplicationContext(), R.string.neterror3);
				break;
			case 4:
				showToast(R.string.neterror1);
				break;
			case 5:
				showToast(R.string.pnumnostyle);
				break;
			case 6:
				// Example: getCode's own 6 shows the current value, and each timer tick lowers
				// times by one before posting 6. When times reaches 0 the task is cancelled, times
				// goes back to 60, and the label and button are restored.
				getcode.setText(times + "s" + "后重发");
				if (times == 0) {
					task.cancel();
					times = 60;
					getcode.setText("获取验证码");
					getcode.setEnabled(true);
				}
				break;
			case 0:
				if (times == 0) {
					getcode.setEnabled(true);
				}
				break;
			}
		};
	};
	/**
	 * The current countdown task, cancelled by the handler when times hits 0.
	 */
	TimerTask task;

	/** 每次倒计时一个新任务：取消过的任务不能再排 */
	private TimerTask newTask() {
		return new TimerTask() {
			@Override
			public void run() {
				times--;
				Message msg = new Message();
				msg.what = 6;
				handler.sendMessage(msg);
			}
		};
	}

}
