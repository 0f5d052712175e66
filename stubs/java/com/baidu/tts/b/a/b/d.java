package com.baidu.tts.b.a.b;

import com.baidu.tts.engine.strategy.b;

/** Stand-in for the Baidu TTS SDK's mixed synthesizer: there is no offline engine in this build to mix with. */
public class d extends b {
}
