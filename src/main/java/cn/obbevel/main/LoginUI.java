/*
 * Starts the app. onCreate sets Common.preferences and, when a uid is saved, opens the main screen
 * at once; otherwise it shows the form. The login button checks the fields and the network, then
 * posts on a background thread. handler receives the outcome on the main thread: 1 for success, 2
 * for a server message, 3 for no answer. On success the uid and phone are saved and the main
 * screen replaces the task.
 */
package cn.obbevel.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.app.utils.HttpPostUtils;
import cn.obbevel.widgets.ClearEditText;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The start: logs in with phone and password, or goes straight to the main screen for a user who
 * has logged in before. "FINISH"="SETTING" (change user) always shows the form.
 */
public class LoginUI extends Activity implements View.OnClickListener {

	private ClearEditText uname, upwd;
	private Button login;
	private TextView register, findpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every Common preference helper reads this field, so it has to be set before
		// getPreference below.
		Common.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String uid = Common.getPreference("uid", "");
		if (Common.hasContent(uid) && !"SETTING".equals(getIntent().getStringExtra("FINISH"))) {
			Common.ID = uid;
			startMain();
			return;
		}
		setContentView(R.layout.login_ui);
		uname = (ClearEditText) findViewById(R.id.login_phone);
		upwd = (ClearEditText) findViewById(R.id.login_pwd);
		login = (Button) findViewById(R.id.login_btn);
		register = (TextView) findViewById(R.id.login_register);
		findpwd = (TextView) findViewById(R.id.login_findpwd);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		findpwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			if (!Common.isHadInfo(uname)) {
				showToast(R.string.neterror1);
			} else if (!Common.isHadInfo(upwd)) {
				showToast(R.string.enterpwd);
			} else if (!Common.isConnectNet(getApplicationContext())) {
				showToast(R.string.netnotopen);
			} else {
				final String phone = Common.getInfo(uname);
				final String pwd = Common.getInfo(upwd);
				// requestByPost blocks for up to its timeouts, so it runs off the main thread.
				new Thread() {
					public void run() {
						login(phone, pwd);
					};
				}.start();
			}
			break;
		case R.id.login_register:
		case R.id.login_findpwd:
			Intent intent = new Intent(getApplicationContext(), Register_Find_UI.class);
			// Both links open the same screen; the "RF" extra tells it which form to show.
			intent.putExtra("RF", v.getId() == R.id.login_findpwd ? "findpwd" : "register");
			startActivity(intent);
			finish();
			break;
		}
	}

	private void login(String phone, String pwd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", pwd));
		String result = HttpPostUtils.requestByPost(BallURL.LOGIN, params);
		// what starts at 3, so a null result (no answer or an error) shows neterror3.
		Message msg = handler.obtainMessage(3);
		if (result != null) {
			JsonDataBean jdb = JSONObject.parseObject(result, JsonDataBean.class);
			if (jdb.getStatus().equals(BallURL.STATUS)) {
				Common.ID = JSONObject.parseObject(jdb.getData()).getString("uid");
				if (!Common.ID.equals(Common.getPreference("uid", ""))) {
					// another user: the previous user's profile is not carried over
					SharedPreferences.Editor editor = Common.preferences.edit();
					for (String key : new String[] { Common.USERNAME, Common.PHOTOPATH, "height", "weight", "birth", "mysex", "hand", "arear" })
						editor.remove(key);
					editor.commit();
				}
				// The saved uid is what onCreate checks on the next start to skip the form.
				Common.setPreference("uid", Common.ID);
				Common.setPreference("MYCOUNT", phone);
				msg.what = 1;
			} else {
				msg.what = 2;
				msg.obj = jdb.getMsg();
			}
		}
		handler.sendMessage(msg);
	}

	private void startMain() {
		Intent intent = new Intent(getApplicationContext(), MainFragmentUI.class);
		// CLEAR_TASK with NEW_TASK empties the back stack, so Back on the main screen does not
		// return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void showToast(int id) {
		Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs where toasts and
	 * startActivity are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startMain();
				break;
			case 2:
				// msg.obj holds the msg text that the server sent with the failed status.
				Common.showToast(getApplicationContext(), msg.obj.toString());
				break;
			case 3:
				showToast(R.string.neterror3);
				break;
			}
		};
	};
}
