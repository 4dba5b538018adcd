/*
 * Response that carries a list payload on top of BaseModel's code and message. count is stored
 * separately, and nothing here ties it to the list's size.
 */
package com.lorvilin.proj.jiaxiao.android.model;

import java.util.List;

public class BaseListResultModel<T> extends BaseModel
{
    private long count;
    private List<T> object;

    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }

    public List<T> getObject()
    {
        return object;
    }

    public void setObject(List<T> object)
    {
        this.object = object;
    }

}
