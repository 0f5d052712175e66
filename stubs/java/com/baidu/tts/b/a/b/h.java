/*
 * A reply with the "idx" header and Content-Type "audio/" plus b.d() becomes a segment for the
 * callback; anything else is reported through onFailure.
 */
package com.baidu.tts.b.a.b;

import com.baidu.tts.e.g;
import com.baidu.tts.e.o;
import com.baidu.tts.loopj.AsyncHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;

/**
 * Stand-in for the Baidu TTS SDK's online response handler: a reply of the requested audio type is a
 * segment (its index in the header "idx"), anything else fails.
 */
public class h extends AsyncHttpResponseHandler {
    public interface a {
        void a(com.baidu.tts.k.h response);

        void b(com.baidu.tts.k.h response);
    }

    private a a;
    private f.b b;

    public void a(a callback) {
        this.a = callback;
    }

    public void a(f.b params) {
        this.b = params;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        String type = null;
        String index = null;
        for (Header each : headers) {
            if ("Content-Type".equalsIgnoreCase(each.getName())) {
                type = each.getValue();
            } else if (g.INDEX.a().equalsIgnoreCase(each.getName())) {
                index = each.getValue();
            }
        }
        if (index == null || !("audio/" + b.d()).equals(type)) {
            onFailure(statusCode, headers, body, new IOException("not an audio segment: " + type));
            return;
        }
        com.baidu.tts.k.h response = new com.baidu.tts.k.h();
        response.a(body);
        response.a(Integer.parseInt(index));
        a.a(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        com.baidu.tts.k.h response = new com.baidu.tts.k.h();
        response.a(com.baidu.tts.g.a.c.a().a(o.ONLINE_ENGINE_HTTP_REQUEST_FAILURE, error));
        a.b(response);
    }
}
