package com.baidu.tts.e;

/** Stand-in for the Baidu TTS SDK's audio bitrates; a() is the value sent to the speech server. */
public enum c {
    AMR_15K85("amr15k85"), PCM_16K("pcm16k");

    private final String a;

    c(String code) {
        a = code;
    }

    public String a() {
        return a;
    }
}
