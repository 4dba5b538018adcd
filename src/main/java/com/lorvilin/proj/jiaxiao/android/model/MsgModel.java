/*
 * Plain data holder with content and exfA as text and createTime and type as longs, each with a
 * getter and setter and no other logic.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class MsgModel
{
    private String content;
    private long createTime;
    private String exfA;
    /**
     * type reads 0 when unset, so 0 cannot be told apart from a missing value.
     */
    private long type;

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public String getExfA()
    {
        return exfA;
    }

    public void setExfA(String exfA)
    {
        this.exfA = exfA;
    }

    public long getType()
    {
        return type;
    }

    public void setType(long type)
    {
        this.type = type;
    }

}
