package com.baidu.tts.k;

import com.baidu.tts.e.j;

/** Stand-in for the Baidu TTS SDK's source of the network mode (see com.baidu.tts.b.a.b.c). */
public interface b {
    j c();
}
