package com.baidu.tts.e;

/** Stand-in for the Baidu TTS SDK's network modes for going online (see com.baidu.tts.b.a.b.c). */
public enum j {
    DEFAULT, HIGH_SPEED_NETWORK
}
