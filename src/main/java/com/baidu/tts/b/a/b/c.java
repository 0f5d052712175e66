/*
 * Decides whether the networked part of mixed synthesis may run now. a() returns true only when an
 * active, connected network exists and fits the mode from the provider set through a(provider).
 * DEFAULT allows Wi-Fi or Ethernet, and HIGH_SPEED_NETWORK also allows mobile subtypes rated level
 * 2 or 3. Every other outcome, including any exception, gives false.
 */
package com.baidu.tts.b.a.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.e.j;

/**
 * 判断使用混合引擎时是否允许进行在线合成
 */
public class c {

    private com.baidu.tts.k.b networkModeProvider;

    public void a(com.baidu.tts.k.b provider) {
        this.networkModeProvider = provider;
    }

    // 是否允许混合合成联网部分
    public boolean a() {
        boolean result = false;
        try {
            com.baidu.tts.g.b.b sdkEnvironment = com.baidu.tts.g.b.b.f();
            Context context = sdkEnvironment.h();
            // Without a context from the SDK environment no network check is made and the result
            // stays false.
            if (context != null) {

                ConnectivityManager cManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // 获取网络信息
                NetworkInfo info = cManager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) { // 未接入
                    return false;
                } else {
                    int type = info.getType();
                    int subType = info.getSubtype();

                    // If no provider was set, this throws NullPointerException, which the catch
                    // below turns into false.
                    j networkMode = networkModeProvider.c();
                    if (networkMode == null) {
                        networkMode = j.DEFAULT;
                    }
                    // 类型 9 为以太网
                    switch (networkMode) {
                        case DEFAULT:
                            if (isWifi(type) || type == ConnectivityManager.TYPE_ETHERNET) {
                                result = true;
                            }
                            break;
                        case HIGH_SPEED_NETWORK:
                            if (isWifi(type) || type == ConnectivityManager.TYPE_ETHERNET || isHighSpeedSubtype(subType)) {
                                result = true;
                            }
                            break;
                        // Any other mode value leaves the result false, even on Wi-Fi.
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // All failures end here with result still false, since it is only set true after every
            // call that can throw.
            LoggerProxy.d("MixStrategy", e.toString());
        }
        return result;

    }

    private boolean isHighSpeedSubtype(int subType) {
        int level = getNetworkLevel(subType);
        // For example, HSPA rates 2 and passes, while EDGE rates 1 and fails.
        return level >= 2;
    }

    /**
     * Rates a mobile subtype 1, 2 or 3. Any subtype not listed, including NETWORK_TYPE_UNKNOWN,
     * stays 0 and never counts as high speed.
     */
    private int getNetworkLevel(int subType) {
        int networkLevel = 0;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkLevel = 1;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkLevel = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                // LTE
                networkLevel = 3;
                break;
        }
        return networkLevel;
    }

    /**
     * Only TYPE_WIFI counts; Ethernet is checked separately in a().
     */
    private boolean isWifi(int type) {
        boolean result = false;
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

}
