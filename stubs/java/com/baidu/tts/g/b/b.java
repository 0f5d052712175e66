package com.baidu.tts.g.b;

import android.content.Context;
import android.provider.Settings;

import com.baidu.tts.e.g;

/** Stand-in for the Baidu TTS SDK's environment: the app context, client values and the device id. */
public class b {
    private static final b a = new b();
    private Context b;

    public static b f() {
        return a;
    }

    public void a(Context context) {
        b = context;
    }

    public Context h() {
        return b;
    }

    public String a(String key) {
        return g.CTP.a().equals(key) ? "1" : g.VERSION.a().equals(key) ? "1.0" : null;
    }

    public String i() {
        return b == null ? null : Settings.Secure.getString(b.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
