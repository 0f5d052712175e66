package com.baidu.tts.e;

/** Stand-in for the Baidu TTS SDK's HTTP timeouts; b() is the timeout in ms. */
public enum m {
    DEFAULT(6000);

    private final int a;

    m(int millis) {
        a = millis;
    }

    public int b() {
        return a;
    }
}
