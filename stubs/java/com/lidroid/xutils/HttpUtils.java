// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: sends a real HTTP request
// on a background thread (a form, or multipart when a file is added) and answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

public class HttpUtils {

	/**
	 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this returns
	 * nothing, so a started request cannot be stopped by the caller.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					final String result = request(method, url, params);
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		boolean multipart = false;
		for (Object[] param : params.getParams()) {
			multipart |= param[1] instanceof File;
		}
		String type;
		if (multipart) {
			String boundary = "----xutils" + System.nanoTime();
			type = "multipart/form-data; boundary=" + boundary;
			for (Object[] param : params.getParams()) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"";
				if (param[1] instanceof File) {
					File file = (File) param[1];
					body.write((head + "; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					body.write(Files.readAllBytes(file.toPath()));
				} else {
					body.write((head + "\r\n\r\n" + (param[1] == null ? "" : param[1])).getBytes("UTF-8"));
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} else {
			type = "application/x-www-form-urlencoded; charset=UTF-8";
			StringBuilder form = new StringBuilder();
			for (Object[] param : params.getParams()) {
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode((String) param[0], "UTF-8"))
						.append('=').append(URLEncoder.encode(param[1] == null ? "" : (String) param[1], "UTF-8"));
			}
			body.write(form.toString().getBytes("UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				OutputStream out = conn.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new java.io.IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				result.write(buf, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
