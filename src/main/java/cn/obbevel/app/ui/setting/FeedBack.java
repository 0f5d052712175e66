/*
 * Collects user feedback and posts it to the feedback service. Three checkboxes set the category
 * strings, and two text fields hold the message and the contact. The submit listener checks for a
 * network and then for message text, in that order. Only then does sendData run; it also requires
 * at least one category and sends the form through xUtils HttpUtils. A reply whose status matches
 * BallURL.STATUS shows a thank-you toast and closes the screen. A request failure closes it
 * without a toast, and a missing category shows a prompt through the handler.
 */
package cn.obbevel.app.ui.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.R;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 
 * Class Name: FeedBack
 * Description: 用户反馈信息
 */
public class FeedBack extends BaseActivity {

	private TextView title, leftbtn;
	private CheckBox ball, app, other;
	private EditText info, contact;
	private Button submit;
	/**
	 * Each category string holds its checkbox label while checked and goes back to unchecked, the
	 * empty string, when its box is cleared.
	 */
	private String unchecked = "", strball = unchecked, strapp = unchecked, strother = unchecked;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		this.setContentView(R.layout.feed_back);
		this.initViews();
	}

	private void initViews() {
		title = (TextView) this.findViewById(R.id.ntt_center);
		leftbtn = (TextView) this.findViewById(R.id.ntt_left);
		leftbtn.setBackgroundResource(R.drawable.backbtnbg);
		ball = (CheckBox) this.findViewById(R.id.fb_cb_ball);
		app = (CheckBox) this.findViewById(R.id.fb_cb_app);
		other = (CheckBox) this.findViewById(R.id.fb_cb_qita);
		info = (EditText) this.findViewById(R.id.fb_info);
		contact = (EditText) this.findViewById(R.id.fb_url);
		submit = (Button) this.findViewById(R.id.fb_btn);

		title.setText(R.string.feedback);

		// Each listener rewrites only its own category string, so the three strings always follow
		// their boxes' current states.
		ball.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					strball = getString(R.string.ball);
				} else {
					strball = unchecked;
				}
			}
		});

		app.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					strapp = getString(R.string.app);
				} else {
					strapp = unchecked;
				}
			}
		});

		other.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					strother = getString(R.string.qita);
				} else {
					strother = unchecked;
				}
			}
		});

		/** 返回键监听事件 */
		leftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network neither the text check nor the send runs; only the netnotopen
				// toast appears.
				if (Common.isConnectNet(getApplicationContext())) {
					String etinfo = info.getText().toString();
					if (Common.hasContent(etinfo)) {
						sendData(etinfo);
					} else {
						FeedBack.this.showToastShort(getString(R.string.fbinfoisno));
					}
				} else {
					FeedBack.this.showToastShort(getString(R.string.netnotopen));
				}
			}
		});
	}

	/**
	 * The handler binds to the looper of the thread that builds the activity and shows msg.obj as
	 * a short toast. Each message sent to it must carry a non-null obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(FeedBack.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	};

	private void sendData(final String etinfo) {
		// The post is built only when Common.hasContent holds for at least one category string.
		// Otherwise the feedbacktype prompt goes through the handler.
		if (Common.hasContent(strapp) || Common.hasContent(strball) || Common.hasContent(strother)) {
			String userinfo = contact.getText().toString();
			// When Common.hasContent(userinfo) is false, the typed contact is replaced by the
			// stored MYCOUNT and USERNAME preferences joined by "-".
			if (!Common.hasContent(userinfo)) {
				// For example, stored values "12" and "Tom" give the contact "12-Tom". Missing
				// preferences give empty parts around the "-".
				userinfo = Common.getPreference("MYCOUNT", "") + "-" + Common.getPreference(Common.USERNAME, "");
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter(BallURL.token, BallURL.TOKEN);
			// Labels are joined in the fixed order ball, app, other with no separator, and
			// unchecked boxes add nothing. Ball and other checked send the ball label followed
			// directly by the other label.
			params.addBodyParameter("feedtype", strball + strapp + strother);
			params.addBodyParameter("feedinfo", etinfo);
			params.addBodyParameter("userinfo", userinfo);
			// The device text has the form android:model-sdk-release, built from Build.MODEL, the
			// SDK level string and the release name.
			params.addBodyParameter("feeddevice", "android" + ":" + Build.MODEL + "-" + Build.VERSION.SDK + "-" + Build.VERSION.RELEASE);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, BallURL.FEEDBAKC, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// String.valueOf turns a null result into the text "null" before fastjson
					// parses it into JsonDataBean.
					String result = String.valueOf(responseInfo.result);
					JsonDataBean data = JSONObject.parseObject(result, JsonDataBean.class);
					// With any other status the screen stays open and no message is shown.
					if (data.getStatus().equals(BallURL.STATUS)) {
						FeedBack.this.showToast(R.string.thank);
						FeedBack.this.finish();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i("TAG", msg);
					// The failure message is only logged, and the screen closes without telling
					// the user.
					FeedBack.this.finish();
				}
			});
		} else {
			// The handler shows the feedbacktype prompt as a toast.
			Message msg = new Message();
			msg.obj = getString(R.string.feedbacktype);
			handler.sendMessage(msg);
		}
	}
}
