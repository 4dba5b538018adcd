/*
 * Adapts loopj text callbacks to two simpler abstract hooks, onSuccess(String) and
 * onFailure(String, Throwable), after closing the shared progress dialog and logging with the
 * action and target labels. On failure it also picks a toast from the throwable before calling the
 * hook. Subclasses implement only the two hooks.
 */
package com.lorvilin.proj.jiaxiao.android.http;

import com.loopj.android.http.TextHttpResponseHandler;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import org.apache.http.Header;

public abstract class MyResponseHandler extends TextHttpResponseHandler
{
    /**
     * Used only in log lines; they stay empty when a constructor without them is used.
     */
    private String action = "";
    private String target = "";
    /**
     * Governs only the success path; failure and cancel always close the dialog.
     */
    private boolean dismissProgressDialog = true;

    public MyResponseHandler(String action, String target)
    {
        this.action = action;
        this.target = target;
    }

    public MyResponseHandler(String action, String target, boolean dismissProgressDialog)
    {
        this.action = action;
        this.target = target;
        this.dismissProgressDialog = dismissProgressDialog;
    }

    public MyResponseHandler(boolean dismissProgressDialog)
    {
        this.dismissProgressDialog = dismissProgressDialog;
    }

    public MyResponseHandler()
    {
    }

    public abstract void onSuccess(String result);

    public abstract void onFailure(String result, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        if (dismissProgressDialog)
        {
            CommonUtil.getInstance().dismissProgressDialog();
        }
        // A non-200 status reaching here is only logged as an error and the subclass hook is not
        // called, so the caller hears nothing.
        if (statusCode == 200)
        {
            LogUtil.i("[action=" + action + ",target=" + target + "]返回结果:" + responseString);
            onSuccess(responseString);
        } else
            LogUtil.e("网络请求致命错误!statusCode≠200但却执行了onSuccess!");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        CommonUtil.getInstance().dismissProgressDialog();
        LogUtil.e("[action=" + action + ",target=" + target + "]网络不给力!详情:" + responseString + ",throwable=" + throwable.getMessage());
        // A null message or a ConnectTimeoutException gets the network toast; otherwise the exact
        // message picks the toast, e.g. "Not Found" gives the second one and any unmatched text
        // the unknown-error one.
        if (null != throwable.getMessage()
            && !throwable.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException"))
        {
            if (throwable.getMessage().equals("Internal Server Error"))
            {
                ToastUtil.showShort("服务器异常！");
            } else if (throwable.getMessage().equals("Not Found"))
            {
                ToastUtil.showShort("接口地址已更换！");
            } else
            {
                ToastUtil.showShort("未知错误！");
            }
        } else
        {
            ToastUtil.showShort("网络不给力！");
        }
        // The subclass hook runs after the toast in every failure case.
        onFailure(responseString, throwable);
    }

    @Override
    public void onCancel()
    {
        CommonUtil.getInstance().dismissProgressDialog();
        super.onCancel();
        LogUtil.i("[action=" + action + ",target=" + target + "]这个请求已取消");
    }
}
