/*
 * Mutable bean for an area record: each private field has a plain getter and setter with no
 * checks, so values are stored exactly as given, and unset numeric fields read as 0 and strings as
 * null.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class AreaModel
{
    /**
     * createTime and updateTime are raw longs with no unit conversion here; what they count is set
     * by whoever fills them.
     */
    private long createTime;
    private String exfA;
    private long id;
    private String intor;
    private String name;
    private long picsId;
    /**
     * status and sub are plain longs; no value range is enforced.
     */
    private long status;
    private long sub;
    private long updateTime;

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

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getIntor()
    {
        return intor;
    }

    public void setIntor(String intor)
    {
        this.intor = intor;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getPicsId()
    {
        return picsId;
    }

    public void setPicsId(long picsId)
    {
        this.picsId = picsId;
    }

    public long getStatus()
    {
        return status;
    }

    public void setStatus(long status)
    {
        this.status = status;
    }

    public long getSub()
    {
        return sub;
    }

    public void setSub(long sub)
    {
        this.sub = sub;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

}
