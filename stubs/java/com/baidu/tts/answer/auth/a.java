package com.baidu.tts.answer.auth;

import com.baidu.tts.b.a.b.f;

/** Stand-in for the Baidu TTS SDK's auth: the online token is the setting "tts.token"; without one auth fails. */
public class a {
    private static final a a = new a();

    public static a g() {
        return a;
    }

    public AuthInfo a(f.b params) {
        return new AuthInfo(new b(System.getProperty("tts.token")));
    }
}
