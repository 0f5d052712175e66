package com.baidu.tts.k;

/** Stand-in for the Baidu TTS SDK's synthesis request: the text and its encoding. */
public class i {
    private final String a;
    private String b;

    public i(String text) {
        a = text;
    }

    public String c() {
        return a;
    }

    public void c(String encoding) {
        b = encoding;
    }

    public String d() {
        return b;
    }
}
