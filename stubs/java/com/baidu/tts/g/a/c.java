package com.baidu.tts.g.a;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.e.o;

/** Stand-in for the Baidu TTS SDK's error factory. */
public class c {
    private static final c a = new c();

    public static c a() {
        return a;
    }

    public TtsError b(o type) {
        return new TtsError(type, null);
    }

    public TtsError a(o type, Throwable cause) {
        return new TtsError(type, cause);
    }
}
