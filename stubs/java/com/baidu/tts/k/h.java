package com.baidu.tts.k;

import com.baidu.tts.aop.tts.TtsError;

/** Stand-in for the Baidu TTS SDK's synthesis response: one audio segment and the next index, or an error. */
public class h {
    private i a;
    private TtsError b;
    private byte[] c;
    private int d;

    public static h b(i request) {
        h response = new h();
        response.a(request);
        return response;
    }

    public void a(i request) {
        a = request;
    }

    public void a(TtsError error) {
        b = error;
    }

    public TtsError f() {
        return b;
    }

    /** 0 on success, else the error's code. */
    public int a() {
        return b == null ? 0 : b.getCode();
    }

    /** The segment's index; negative for the last one. */
    public int b() {
        return d;
    }

    public void a(int index) {
        d = index;
    }

    public byte[] d() {
        return c;
    }

    public void a(byte[] audio) {
        c = audio;
    }
}
