/*
 * Holds a site's id, name, image address and a long named sub, each read and replaced through a
 * plain getter and setter with no checks.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class SiteModel
{
    /**
     * id and sub read 0 until set.
     */
    private long id;
    private String imgUrl;
    private String name;
    private long sub;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getSub()
    {
        return sub;
    }

    public void setSub(long sub)
    {
        this.sub = sub;
    }

}
