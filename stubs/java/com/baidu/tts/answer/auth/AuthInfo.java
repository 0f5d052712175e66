package com.baidu.tts.answer.auth;

import android.text.TextUtils;

/** Stand-in for the Baidu TTS SDK's auth result: success when an online token is held. */
public class AuthInfo {
    private final b a;

    AuthInfo(b onlineAuth) {
        a = onlineAuth;
    }

    public boolean isSuccess() {
        return !TextUtils.isEmpty(a.b());
    }

    public b getOnlineAuthBean() {
        return a;
    }
}
