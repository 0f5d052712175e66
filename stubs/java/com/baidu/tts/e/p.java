package com.baidu.tts.e;

/** Stand-in for the Baidu TTS SDK's server addresses: the speech server runs on this machine, port "tts.port". */
public enum p {
    TTS_SERVER;

    public String a() {
        return "http://127.0.0.1:" + System.getProperty("tts.port", "8766") + "/text2audio";
    }
}
