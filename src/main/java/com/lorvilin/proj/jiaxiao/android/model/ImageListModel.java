/*
 * Pairs a long id with an image URL string, using plain getters and setters and no other logic.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class ImageListModel
{
    private long id;
    private String imgUrl;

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

}
