/*
 * Stand-in for the WeChat SDK's response base (nothing serves the WeChat SDK; a billing service).
 * Behaviour: a plain response; toBundle/fromBundle carry it in the Intent extras that the
 * stand-in IWXAPI hands to the app's .wxapi.WXPayEntryActivity.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * A response WeChat hands back to the app: errCode 0 done, -1 failed, -2 cancelled by the user.
 */
public abstract class BaseResp {

    /** Bundle key of the command type; its presence marks an intent that carries a response. */
    public static final String KEY_TYPE = "_wxapi_command_type";
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";

    public int errCode;
    public String errStr;

    /**
     * 响应的命令类型
     */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
    }
}
