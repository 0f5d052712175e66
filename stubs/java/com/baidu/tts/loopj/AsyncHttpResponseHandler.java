package com.baidu.tts.loopj;

import org.apache.http.Header;

/** Stand-in for loopj's response handler as the Baidu TTS SDK uses it: told the outcome of a request. */
public abstract class AsyncHttpResponseHandler {
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] body);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error);
}
