package com.lorvilin.proj.jiaxiao.android.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;

/**
 * Wraps fastjson parsing so a malformed string gives null and a log line instead of an exception.
 */
public class JsonUtil
{
    /**
     * 从json字符串得到bean对象
     *
     * @param jsonStr json字符串
     * @param clazz   类对象
     * @param <T>     泛型
     * @return 如果JSON字符串格式正确, 返回具体的对象, 否则返回null
     */
    public static final <T> T parseObject(String jsonStr, Class<T> clazz)
    {
        T result = null;
        try
        {
            // Only JSONException is caught; any other runtime exception from parsing reaches the
            // caller.
            result = JSON.parseObject(jsonStr, clazz);
        }
        catch (JSONException e)
        {
            LogUtil.e("JSONException", "Can't resolve this json:" + jsonStr);
        }
        return result;
    }

    /**
     * 从json字符串得到bean对象
     *
     * @param jsonStr       json字符串
     * @param typeReference 类对象
     * @param <T>           泛型
     * @return 如果JSON字符串格式正确, 返回对应的对象, 否则返回null
     */
    public static final <T> T parseObjectTypeReference(String jsonStr, TypeReference<T> typeReference)
    {
        T result = null;
        try
        {
            // Same null-on-failure rule; the TypeReference keeps generic arguments such as
            // List<Bean> for the parser.
            result = JSON.parseObject(jsonStr, typeReference);
        }
        catch (JSONException e)
        {
            LogUtil.e("JSONException", "Can't resolve this json:" + jsonStr);
        }
        return result;
    }
}
