/*
 * Plain data holder for an image URL, a link URL and a title. All three are Strings with a getter
 * and setter and no other logic, and unset values are null.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class BannerModel
{
    private String imgUrl;
    private String linkUrl;
    private String title;

    public String getImgUrl()
    {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl()
    {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl)
    {
        this.linkUrl = linkUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

}
