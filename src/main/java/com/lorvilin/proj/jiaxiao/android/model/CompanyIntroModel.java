/*
 * Holds an intro text in the field named intor and a list of ImageListModel images, each with a
 * getter and setter and no other logic.
 */
package com.lorvilin.proj.jiaxiao.android.model;

import java.util.List;

public class CompanyIntroModel
{
    private List<ImageListModel> imageList;
    private String intor;

    public List<ImageListModel> getImageList()
    {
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

}
