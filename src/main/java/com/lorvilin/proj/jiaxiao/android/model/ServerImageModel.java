/*
 * Wraps one image address as text; being Serializable, it can travel through Java serialization
 * with other Serializable objects.
 */
package com.lorvilin.proj.jiaxiao.android.model;

import java.io.Serializable;

public class ServerImageModel implements Serializable
{
    private String imgUrl;

    public String getImgUrl()
    {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }

}
