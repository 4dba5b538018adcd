/*
 * Stand-in for the WeChat SDK's event handler (nothing serves the WeChat SDK; a billing service).
 * Behaviour: IWXAPI.handleIntent(...) calls onResp with the response rebuilt from the intent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what WeChat sends back to the app.
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
