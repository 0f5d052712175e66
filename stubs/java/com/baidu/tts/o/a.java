package com.baidu.tts.o;

import java.util.UUID;

/** Stand-in for the Baidu TTS SDK's session id maker. */
public class a {
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
