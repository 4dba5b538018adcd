/*
 * Sends the app's requests through one shared AsyncHttpClient, first checking connectivity and
 * showing the NOT_CONNECTED toast instead of sending when the device is offline. Most get and post
 * overloads go to BASE_URL and pack action, target and the caller's params into one JSON form
 * field named data via buildParams. The shorter overloads pass a null Context or an empty map and
 * delegate. Download and the plain-url get send to a caller-given URL unchanged, and upload posts
 * caller-built RequestParams to UPLOAD_URL.
 */
package com.lorvilin.proj.jiaxiao.android.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvilin.proj.jiaxiao.android.app.AppApplication;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil
{
    /**
     * Created once in the static block and shared by every call, so settings changed on it affect
     * all requests.
     */
    private static AsyncHttpClient client;
    /**
     * Both endpoints read the same jiaxiao.server system property and fall back to the default
     * host; the property is read once at class load, so changing it later has no effect.
     */
    private static final String BASE_URL = System.getProperty("jiaxiao.server", "http://backend.example") + "/info/InfoServlet";
    private static final String UPLOAD_URL = System.getProperty("jiaxiao.server", "http://backend.example") + "/resx/StroageServlet";
    private static final String NOT_CONNECTED = "请打开手机网络连接！";

    static
    {
        client = new AsyncHttpClient();
    }

    private HttpUtil()
    {

    }

    /**
     * Sends the URL as is, without the data wrapping; offline, only the toast is shown and the
     * handler gets no callback.
     */
    public static void get(Context context, String url, MyResponseHandler myResponseHandler)
    {
        if (!isConnect())
        {
            ToastUtil.showShort(NOT_CONNECTED);
        } else
        {
            client.get(context, url, myResponseHandler);
        }
    }

    public static void get(Map<Object, Object> params, String action, String target, MyResponseHandler responseHandler)
    {
        get(null, params, action, target, responseHandler);
    }

    /**
     * E.g. action "list", target "area" and params {page=1} give
     * data={"action":"list","source":"android","target":"area","params":{"page":1}}, though key
     * order can vary since a HashMap is serialized.
     */
    public static void get(Context context, Map<Object, Object> params, String action, String target, MyResponseHandler responseHandler)
    {
        if (!isConnect())
        {
            ToastUtil.showShort(NOT_CONNECTED);
        } else
        {
            client.get(context, BASE_URL, buildParams(params, action, target), responseHandler);
        }
    }

    public static void get(String param, String action, String target, MyResponseHandler responseHandler)
    {
        get(null, param, action, target, responseHandler);
    }

    public static void get(Context context, String param, String action, String target, MyResponseHandler responseHandler)
    {
        if (!isConnect())
        {
            ToastUtil.showShort(NOT_CONNECTED);
        } else
        {
            client.get(context, BASE_URL, buildParams(param, action, target), responseHandler);
        }
    }

    /**
     * An empty map rather than null is sent, so params serializes as {}.
     */
    public static void post(Context context, String action, String target, MyResponseHandler responseHandler)
    {
        post(context, new HashMap<Object, Object>(), action, target, responseHandler);
    }

    public static void post(Map<Object, Object> params, String action, String target, MyResponseHandler responseHandler)
    {
        post(null, params, action, target, responseHandler);
    }

    public static void post(Context context, Map<Object, Object> params, String action, String target, MyResponseHandler responseHandler)
    {
        if (!isConnect())
        {
            ToastUtil.showShort(NOT_CONNECTED);
        } else
        {
            client.post(context, BASE_URL, buildParams(params, action, target), responseHandler);
        }
    }

    public static void post(String param, String action, String target, MyResponseHandler responseHandler)
    {
        post(null, param, action, target, responseHandler);
    }

    public static void post(Context context, String param, String action, String target, MyResponseHandler responseHandler)
    {
        if (!isConnect())
        {
            ToastUtil.showShort(NOT_CONNECTED);
        } else
        {
            client.post(context, BASE_URL, buildParams(param, action, target), responseHandler);
        }
    }

    public static void download(String url, FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler)
    {
        if (!isConnect())
        {
            ToastUtil.showShort(NOT_CONNECTED);
        } else
        {
            client.get(url, fileAsyncHttpResponseHandler);
        }
    }

    public static void download(Context context, String url, FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler)
    {
        if (!isConnect())
        {
            ToastUtil.showShort(NOT_CONNECTED);
        } else
        {
            client.get(context, url, fileAsyncHttpResponseHandler);
        }
    }

    /**
     * Unlike the other senders this skips isConnect and posts the caller's params directly, with
     * no data wrapping.
     */
    public static void upload(Context context, RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler)
    {
        client.post(context, UPLOAD_URL, params, asyncHttpResponseHandler);
    }

    /**
     * Turns each entry into a string pair with toString; a null key or value throws
     * NullPointerException.
     */
    @SuppressWarnings("unused")
    private static RequestParams convertMap2RequestParams(Map<Object, Object> map)
    {
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<Object, Object> entry : map.entrySet())
        {
            requestParams.add(entry.getKey().toString(), entry.getValue().toString());
        }
        return requestParams;
    }

    /**
     * Checks through the application-wide AppApplication.context, so it works even when callers
     * pass a null Context.
     */
    private static boolean isConnect()
    {
        return CommonUtil.getInstance().isConnected(AppApplication.context);
    }

    /**
     * Wraps the request in a four-key map (action, source fixed to android, target, params),
     * serializes it with fastjson and sends it as the single form field data, logging it at debug
     * level.
     */
    private static RequestParams buildParams(Map<Object, Object> params, String action, String target)
    {
        Map<Object, Object> mapTemp = new HashMap<Object, Object>();
        mapTemp.put("action", action);
        mapTemp.put("source", "android");
        mapTemp.put("target", target);
        mapTemp.put("params", params);
        RequestParams requestParams = new RequestParams();
        requestParams.add("data", JSON.toJSONString(mapTemp));
        LogUtil.d("请求参数Map：" + requestParams.toString());
        return requestParams;
    }

    /**
     * Same envelope as the map version, but params becomes a JSON string, e.g. param "abc" gives
     * "params":"abc" rather than a nested object.
     */
    private static RequestParams buildParams(String param, String action, String target)
    {
        Map<Object, Object> mapTemp = new HashMap<Object, Object>();
        mapTemp.put("action", action);
        mapTemp.put("source", "android");
        mapTemp.put("target", target);
        mapTemp.put("params", param);
        RequestParams requestParams = new RequestParams();
        requestParams.add("data", JSON.toJSONString(mapTemp));
        LogUtil.d("请求参数String：" + requestParams.toString());
        return requestParams;
    }
}
