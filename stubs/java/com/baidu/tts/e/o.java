package com.baidu.tts.e;

/** Stand-in for the Baidu TTS SDK's error kinds: a code and a description. */
public enum o {
    ONLINE_ENGINE_HTTP_REQUEST_FAILURE(-1, "online engine http request failed"),
    ONLINE_TOKEN_IS_NULL(-2, "online token is null"),
    ONLINE_ENGINE_CALL_EXCEPTION(-3, "online engine call raised an exception"),
    ENGINE_NOT_AVAILABLE(-4, "this engine type has no synthesizer in this build");

    private final int a;
    private final String b;

    o(int code, String description) {
        a = code;
        b = description;
    }

    public int a() {
        return a;
    }

    public String b() {
        return b;
    }
}
