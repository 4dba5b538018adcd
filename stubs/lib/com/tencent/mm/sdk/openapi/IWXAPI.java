/*
 * Stand-in for the WeChat SDK's API (nothing serves the WeChat SDK; a billing service).
 * Behaviour: see WXAPIFactory: WeChat counts as installed and new enough; sendReq(PayReq) answers
 * at once by starting the app's .wxapi.WXPayEntryActivity with a PayResp in the extras (unpaid,
 * errCode -2, unless a test called WXAPIFactory.setPayAnswer); handleIntent hands that response
 * to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by WXAPIFactory.createWXAPI.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /**
     * 解析WeChat回传的intent；其中有响应时交给handler.onResp并返回true
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
