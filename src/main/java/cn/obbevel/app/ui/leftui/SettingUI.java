/*
 * Builds the settings page as a detached view with four entries: edit personal info, switch user,
 * send feedback and check for a newer version. getViews inflates the layout and attaches click
 * listeners that start activities through the stored Context. The version entry runs checkVersion
 * only when the device is online. checkVersion posts the installed version to the server, and the
 * JSON reply either shows an up-to-date toast or passes to showDialog, whose confirm button hands
 * the returned address to ACTION_VIEW.
 */
package cn.obbevel.app.ui.leftui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbevel.app.bean.JsonDataBean;
import cn.obbevel.app.ui.setting.FeedBack;
import cn.obbevel.app.ui.setting.SettingMyInfoUI;
import cn.obbevel.app.utils.BallURL;
import cn.obbevel.app.utils.Common;
import cn.obbevel.main.LoginUI;
import cn.obbevel.main.R;
import cn.obbevel.widgets.CustomDialog;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class SettingUI {
	/**
	 * Used both to inflate the layout and to start every activity opened from this page.
	 */
	private Context context;
	private TextView changeuser, checkversion, mysetting, feedback;
	private LayoutInflater inflater;

	public SettingUI(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public View getViews() {
		// Inflated with no parent, so the caller must add the returned view to its own container.
		View view = this.inflater.inflate(R.layout.setting_ui, null);
		this.changeuser = (TextView) view.findViewById(R.id.setting_change);
		this.checkversion = (TextView) view.findViewById(R.id.setting_version);
		this.mysetting = (TextView) view.findViewById(R.id.setting_myinfo);
		this.feedback = (TextView) view.findViewById(R.id.setting_feedback);

		// The label is the setting_version string followed directly by Common.getVersion, with no
		// separator added here.
		this.checkversion.setText(this.context
				.getString(R.string.setting_version)
				+ Common.getVersion(this.context));
		this.mysetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingMyInfoUI.class);
				context.startActivity(intent);

			}
		});
		this.checkversion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection no request is sent and only the nonet toast appears.
				if (Common.isConnectNet(context)) {
					checkVersion();
				} else {
					Toast.makeText(context,
							context.getString(R.string.nonet),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		this.changeuser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LoginUI.class);
				// LoginUI is started with the string extra FINISH set to SETTING.
				intent.putExtra("FINISH", "SETTING");
				context.startActivity(intent);

			}
		});
		this.feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, FeedBack.class);
				context.startActivity(intent);

			}
		});
		return view;
	}

	// 检查版本更新
	private void checkVersion() {
		RequestParams params = new RequestParams();
		// The request body carries the token under the key BallURL.token and the installed version
		// as appversion.
		params.addBodyParameter(BallURL.token, BallURL.TOKEN);
		params.addBodyParameter("appversion", Common.getVersion(context));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, BallURL.CHECKVERSION, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context,
								context.getString(R.string.neterror3),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = String.valueOf(responseInfo.result);
						// If Common.hasContent rejects the body, the callback ends with no toast
						// and no dialog.
						if (Common.hasContent(responseInfo.result)) {
							JsonDataBean bean = JSONObject.parseObject(result,
									JsonDataBean.class);
							// A status equal to BallURL.STATUS means no update. Any other status
							// is taken as an update offer: msg supplies the link, and data is
							// appended to version_info as the dialog text.
							if (bean.getStatus().equals(BallURL.STATUS)) {
								Toast.makeText(
										context,
										context.getString(R.string.isnew),
										Toast.LENGTH_SHORT).show();
							} else {
								showDialog(
										bean.getMsg(),
										context.getString(R.string.version_info)
												+ bean.getData());
							}
						}

					}
				});

	}

	// 发现新版本
	private void showDialog(final String url, String message) {
		// The url parameter is the msg field of the server reply; message is the text shown under
		// the version_title heading.
		final CustomDialog dialog = new CustomDialog(context,
				context.getString(R.string.version_title), message, false);
		dialog.setShiBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The server's msg text is parsed as-is into the Uri given to ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);

			}
		});
		dialog.setFouBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}
}
