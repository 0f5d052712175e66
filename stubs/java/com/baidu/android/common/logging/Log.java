package com.baidu.android.common.logging;

/** Stand-in for Baidu's common logging class: logs through android.util.Log. */
public final class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
