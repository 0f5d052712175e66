package com.baidu.tts.engine.strategy;

/** Stand-in for the Baidu TTS SDK's offline synthesizer: there is no offline engine in this build. */
public class e extends b {
}
