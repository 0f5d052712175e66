package com.baidu.tts.e;

/** Stand-in for the Baidu TTS SDK's audio encodings; a() is the value sent to the speech server. */
public enum b {
    AMR("amr"), PCM("pcm");

    private final String a;

    b(String code) {
        a = code;
    }

    public String a() {
        return a;
    }
}
