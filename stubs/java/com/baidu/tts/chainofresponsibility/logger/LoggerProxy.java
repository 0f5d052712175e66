package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

/** Stand-in for the Baidu TTS SDK's logger: logs through android.util.Log. */
public class LoggerProxy {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
