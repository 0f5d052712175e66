package com.baidu.tts.b.a.a;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.engine.strategy.b;
import com.baidu.tts.k.i;

/** Stand-in for the Baidu TTS SDK's engine: passes parameters, listener and requests to its synthesizer. */
public class c implements d {
    private b a;

    @Override
    public void a(b synthesizer) {
        a = synthesizer;
    }

    @Override
    public <T> void b(T params) {
        a.a(params);
    }

    @Override
    public void a(b.a listener) {
        a.a(listener);
    }

    @Override
    public TtsError a(i request) {
        return a.a(request);
    }
}
