/*
 * Lazily created singleton that maps an f type to a newly built engine. ONLINE, OFFLINE and MIX
 * each choose a different params object, and createEngine puts it into a new c through a(...). Any
 * other type value yields null.
 */
package com.baidu.tts.b.a;

import com.baidu.tts.b.a.a.c;
import com.baidu.tts.b.a.a.d;
import com.baidu.tts.engine.strategy.b;
import com.baidu.tts.engine.strategy.e;
import com.baidu.tts.e.f;

/**
 * 根据类型创建引擎
 */
public class a_2 {

    /**
     * volatile makes the double-checked locking in a() publish a fully built instance to other
     * threads.
     */
    private static volatile a_2 instance = null;

    /**
     * 获取实例。
     */
    public static a_2 a() {
        if (instance == null) {
            synchronized (a_2.class) {
                if (instance == null) {
                    instance = new a_2();
                }
            }
        }
        return instance;
    }

    private a_2() {
    }

    /**
     * 获取引擎
     * 
     * @param type
     *            引擎类型
     * @return 引擎
     */
    public d a(f type) {
        d result = null;
        // A null type throws NullPointerException here, as switching on a null enum does.
        switch (type) {
            case ONLINE:
                result = createOnlineEngine();
                break;
            case OFFLINE:
                result = createOfflineEngine();
                break;
            case MIX:
                result = createMixEngine();
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 创建在线合成引擎
     */
    private d createOnlineEngine() {
        b synthesizerParams = new com.baidu.tts.b.a.b.f();
        return createEngine(synthesizerParams);
    }

    /**
     * 创建离线合成引擎
     */
    private d createOfflineEngine() {
        b synthesizerParams = new e();
        return createEngine(synthesizerParams);
    }

    /**
     * 创建混合合成引擎
     */
    private d createMixEngine() {
        b synthesizerParams = new com.baidu.tts.b.a.b.d();
        return createEngine(synthesizerParams);
    }

    /**
     * 构建引擎
     */
    private d createEngine(b synthesizerParams) {
        // Every call returns a fresh c; the three kinds differ only in the params passed in.
        d result = new c();
        result.a(synthesizerParams);

        return result;
    }
}
