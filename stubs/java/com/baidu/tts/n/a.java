package com.baidu.tts.n;

/** Stand-in for the Baidu TTS SDK's exception for a failed online auth. */
public class a extends Exception {
}
