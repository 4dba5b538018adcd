/*
 * Adds one payload of type T to BaseModel's response code and message.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class BaseResultModel<T> extends BaseModel
{
    private T object;

    public T getObject()
    {
        return object;
    }

    public void setObject(T object)
    {
        this.object = object;
    }

}
