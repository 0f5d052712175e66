package com.baidu.tts.b.a.b;

import com.baidu.tts.engine.strategy.b;
import com.baidu.tts.k.e;
import com.baidu.tts.k.f;
import com.baidu.tts.k.g;

/** Stand-in for the Baidu TTS SDK's synthesizer base: the offline-style calls each synthesizer answers. */
public abstract class a extends b {
    public abstract int a(e audio);

    public abstract int b(e audio);

    public abstract int a(g text);

    public abstract int a(f progress);
}
