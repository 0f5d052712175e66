package com.baidu.tts.answer.auth;

/** Stand-in for the Baidu TTS SDK's online auth result: b() is the token. */
public class b {
    private final String a;

    b(String token) {
        a = token;
    }

    public String b() {
        return a;
    }
}
