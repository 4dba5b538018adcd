/*
 * Stand-in for the WeChat SDK's pay request (nothing serves the WeChat SDK; a billing service).
 * Behaviour: holds the order the app got from its pay server; the stand-in IWXAPI answers it with
 * a PayResp (unpaid by default, see WXAPIFactory.setPayAnswer).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 微信支付请求
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String signType;
    public String extData;

    @Override
    public int getType() {
        return PayResp.COMMAND_PAY_BY_WX;
    }
}
