/*
 * Receives the payment result that the WeChat SDK hands to the app and then confirms it with the
 * app's server. Each incoming intent goes through the application's shared IWXAPI, which calls
 * back onResp. For a successful pay response, the extension data is pulled from the response
 * bundle, kept in a field, and posted to the server. The server is then polled every two seconds
 * until it reports success or failure, or the retry limit runs out. Failed or cancelled pay
 * responses, and responses of any other type, close the activity at once.
 */
package com.lorvilin.proj.jiaxiao.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.activity.BaseActivity;
import com.lorvilin.proj.jiaxiao.android.app.AppApplication;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.model.WXPayResultModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.Iterator;
import java.util.Set;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private TextView tvWXPayResult;

    /**
     * Set from the Application in onSelfCreate; onNewIntent depends on it already being set.
     */
    IWXAPI api = null;

    /**
     * Stays empty unless a successful pay response carries this key, and while it is empty no
     * server query is made.
     */
    private String _wxapi_payresp_extdata = "";

    /**
     * Counts the pending answers received so far; it only grows.
     */
    private int currIndex = 0;

    /**
     * With status 1 every time, requests go out at currIndex 0 through 8, nine in all; the ninth
     * pending answer makes currIndex 9, and the call after that 2-second wait gives up with a
     * failure toast.
     */
    private static final int MAX_RETRY = 8;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {

        setBackEnable(true);
        setTitleStr("微信支付结果");
        setSelfContentView(R.layout.activity_wx_pay_result);
        tvWXPayResult = (TextView) findViewById(R.id.tv_wx_pay_result);
        api = ((AppApplication) getApplication()).getApi();
        // handleIntent reads the intent and, when it holds a WeChat message, calls onReq or onResp
        // on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this newest intent, not the
        // one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {


    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: pay-by-WeChat command type
        if (resp.getType() == 5) {

            if (resp.errCode == 0) {// * 支付成功
                Bundle bundle = new Bundle();
                // toBundle flattens the response fields into key/value pairs; the loop logs every
                // pair and copies only the extension data.
                resp.toBundle(bundle);
                Set<String> keySet = bundle.keySet();
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = bundle.get(key);
                    LogUtil.e("bundle:key=" + key + ",value=" + value);
                    if (key.equals("_wxapi_payresp_extdata")) {
                        _wxapi_payresp_extdata = value.toString();
                    }
                }
                if (!TextUtils.isEmpty(_wxapi_payresp_extdata)) {
                    CommonUtil.getInstance().showProgressDialog(this, "正在获取支付结果...", false);
                    getResultFromServer();
                }
            } else if (resp.errCode == -1) {// *支付失败
                ToastUtil.showShort("请重新下载官方安装包");
                finish();
            } else if (resp.errCode == -2) {// *取消支付
                ToastUtil.showShort("已取消支付");
                finish();
            }

        } else {
            finish();
        }
    }

    private void getResultFromServer() {
        // Checked before each request, so a pending answer never triggers a query past the limit.
        if (currIndex > MAX_RETRY) {
            CommonUtil.getInstance().dismissProgressDialog();
            finish();
            ToastUtil.showShort("支付失败！");
            return;
        }
        // The saved extension data is the request body for every poll, so each retry asks about
        // the same payment.
        HttpUtil.post(this,_wxapi_payresp_extdata, "getOnePay", "pay", new MyResponseHandler(false) {

            @Override
            public void onSuccess(String value) {
                BaseResultModel<WXPayResultModel> baseResultModel = JsonUtil.parseObjectTypeReference(value, new TypeReference<BaseResultModel<WXPayResultModel>>() {
                });
                // Only response code "1" is read as an accepted query; any other code ends the
                // activity and shows the server's message.
                if (baseResultModel.getResponseCode().equals("1")) {
                    // Status 1 means the payment is still pending, 2 means paid and 3 means
                    // failed; other values leave the dialog open and stop polling.
                    if (baseResultModel.getObject().getPayStatus() == 1) {
                        currIndex++;
                        // Posting to the decor view runs the retry on the UI thread 2000 ms later,
                        // with no request in flight meanwhile.
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getResultFromServer();
                            }
                        }, 2000);
                    } else if (baseResultModel.getObject().getPayStatus() == 2) {
                        CommonUtil.getInstance().dismissProgressDialog();
                        // Records success in a shared static flag before this activity closes.
                        CodeConstant.isWXSuccess = true;
                        finish();
                        ToastUtil.showShort("支付成功！");
                    } else if (baseResultModel.getObject().getPayStatus() == 3) {
                        CommonUtil.getInstance().dismissProgressDialog();
                        finish();
                        ToastUtil.showShort("支付失败！");
                    }
                } else {
                    CommonUtil.getInstance().dismissProgressDialog();
                    finish();
                    ToastUtil.showShort(baseResultModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                // MyResponseHandler has closed the progress dialog and shown why; no ask follows.
                finish();
            }
        });
    }
}
