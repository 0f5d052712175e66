package com.baidu.tts.e;

/** Stand-in for the Baidu TTS SDK's engine types. */
public enum f {
    ONLINE, OFFLINE, MIX
}
