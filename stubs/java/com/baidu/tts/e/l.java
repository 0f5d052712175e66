package com.baidu.tts.e;

/** Stand-in for the Baidu TTS SDK's speakers; a() is the value sent to the speech server. */
public enum l {
    FEMALE("0");

    private final String a;

    l(String code) {
        a = code;
    }

    public String a() {
        return a;
    }
}
