/*
 * Holds a site's name, a text field named intor and a list of ImageListModel entries, each exposed
 * through a plain getter and setter.
 */
package com.lorvilin.proj.jiaxiao.android.model;

import java.util.List;

public class SiteDetailModel
{
    private List<ImageListModel> imageList;
    private String intor;
    private String name;

    public List<ImageListModel> getImageList()
    {
        // Returns the stored list reference itself, so changes a caller makes to it are seen by
        // later readers; it is null until set.
        return imageList;
    }

    public void setImageList(List<ImageListModel> imageList)
    {
        this.imageList = imageList;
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

}
