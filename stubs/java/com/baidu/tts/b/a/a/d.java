package com.baidu.tts.b.a.a;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.engine.strategy.b;
import com.baidu.tts.k.i;

/** Stand-in for the Baidu TTS SDK's engine: runs requests on the synthesizer it is built with. */
public interface d {
    void a(b synthesizer);

    <T> void b(T params);

    void a(b.a listener);

    TtsError a(i request);
}
