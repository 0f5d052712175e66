// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: the API it makes records
// each share in SHARED instead of handing it to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    public static final List<SendMessageToWX.Req> SHARED = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return appId == null || appId.equals(id);
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return SHARED.add(req);
            }
        };
    }
}
