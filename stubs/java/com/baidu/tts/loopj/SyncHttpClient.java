/*
 * Posts the entity with HttpURLConnection and blocks until the handler has been told the outcome:
 * any reply with a status, 2xx or not, ends the call, while an IOException is retried after a
 * pause up to maxRetries more times and is then reported as status 0.
 */
package com.baidu.tts.loopj;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/** Stand-in for loopj's SyncHttpClient: a blocking HTTP POST that retries failed connections. */
public class SyncHttpClient {
    private int maxRetries = 5;
    private int retryDelayMillis = 1500;
    private int timeoutMillis = 10000;

    public void setMaxRetriesAndTimeout(int retries, int retryDelayMillis) {
        maxRetries = retries;
        this.retryDelayMillis = retryDelayMillis;
    }

    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void post(Context context, String url, HttpEntity entity, String contentType,
            AsyncHttpResponseHandler handler) throws InterruptedException {
        for (int tries = 0;; tries++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeoutMillis);
                conn.setReadTimeout(timeoutMillis);
                conn.setDoOutput(true);
                Header type = entity.getContentType();
                conn.setRequestProperty("Content-Type", contentType != null ? contentType : type.getValue());
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
                int status = conn.getResponseCode();
                byte[] body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                List<Header> headers = new ArrayList<Header>();
                for (Map.Entry<String, List<String>> each : conn.getHeaderFields().entrySet()) {
                    for (String value : each.getValue()) {
                        if (each.getKey() != null) {
                            headers.add(new BasicHeader(each.getKey(), value));
                        }
                    }
                }
                Header[] all = headers.toArray(new Header[0]);
                if (status / 100 == 2) {
                    handler.onSuccess(status, all, body);
                } else {
                    handler.onFailure(status, all, body, new IOException("HTTP " + status + " " + new String(body, "UTF-8")));
                }
                return;
            } catch (IOException e) {
                if (tries >= maxRetries) {
                    handler.onFailure(0, new Header[0], null, e);
                    return;
                }
                Thread.sleep(retryDelayMillis);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
