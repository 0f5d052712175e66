// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (old SDK, not served by a registry).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Records the request in WXAPIFactory.SHARED; nothing is sent. */
    boolean sendReq(SendMessageToWX.Req req);
}
