package com.baidu.tts.engine.strategy;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.e.o;
import com.baidu.tts.k.h;
import com.baidu.tts.k.i;

/**
 * Stand-in for the Baidu TTS SDK's synthesizer: takes parameters, synthesizes a request and hands each
 * audio segment to its listener. This build has only the online synthesizer (com.baidu.tts.b.a.b.f);
 * the others answer ENGINE_NOT_AVAILABLE.
 */
public class b {
    public interface a {
        void a(h segment);
    }

    private a a;

    public void a(a listener) {
        this.a = listener;
    }

    protected void a(h segment) {
        if (a != null) {
            a.a(segment);
        }
    }

    public <T> void a(T params) {
    }

    public TtsError a(i request) {
        return com.baidu.tts.g.a.c.a().b(o.ENGINE_NOT_AVAILABLE);
    }
}
