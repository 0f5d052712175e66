package com.baidu.tts.k;

/** Stand-in for the Baidu TTS SDK's text input of the offline engine; nothing here uses its members. */
public class g {
}
