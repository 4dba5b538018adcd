/*
 * Stand-in for the WeChat SDK's factory (nothing serves the WeChat SDK; a billing service; no
 * money ever moves). Behaviour: createWXAPI gives an IWXAPI for which WeChat is installed and
 * supports pay; sendReq(PayReq) delivers a pay response (type 5, the request's extData and
 * prepayId) to <package of the Context>.wxapi.WXPayEntryActivity as WeChat would, answering
 * unpaid (errCode -2, cancelled) unless a test set another answer with setPayAnswer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Makes IWXAPI handles.
 */
public class WXAPIFactory {

    /** API level the stand-in WeChat reports; pay needs at least 570425345. */
    private static final int SUPPORTED_API = 570425345;

    /** errCode of the pay responses: -2 (cancelled by the user) unless a test changed it. */
    private static volatile int payAnswer = -2;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context, appId);
    }

    /**
     * Test-only: sets the errCode of the pay responses that follow (0 paid, -1 failed, -2
     * cancelled, the default). The app itself never calls this.
     */
    public static void setPayAnswer(int errCode) {
        payAnswer = errCode;
    }

    private static class LocalWXAPI implements IWXAPI {

        private final Context context;
        private String appId;

        LocalWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORTED_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq payReq = (PayReq) req;
            PayResp resp = new PayResp();
            resp.errCode = payAnswer;
            resp.prepayId = payReq.prepayId;
            resp.extData = payReq.extData;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);

            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
                return false;
            }
            if (extras.getInt(BaseResp.KEY_TYPE) != PayResp.COMMAND_PAY_BY_WX) {
                return false;
            }
            handler.onResp(new PayResp(extras));
            return true;
        }
    }
}
