/*
 * Stand-in for the WeChat SDK's request base (nothing serves the WeChat SDK; a billing service).
 * Behaviour: a plain request object; IWXAPI.sendReq(...) of the stand-in answers it locally.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat.
 */
public abstract class BaseReq {

    /**
     * 请求的命令类型
     */
    public abstract int getType();
}
