package com.baidu.tts.aop.tts;

import com.baidu.tts.e.o;

/** Stand-in for the Baidu TTS SDK's error: its kind and the cause, if any. */
public class TtsError {
    private final o a;
    private final Throwable b;

    public TtsError(o type, Throwable cause) {
        a = type;
        b = cause;
    }

    public int getCode() {
        return a.a();
    }

    public String getMessage() {
        return b == null ? a.b() : a.b() + ": " + b.getMessage();
    }
}
