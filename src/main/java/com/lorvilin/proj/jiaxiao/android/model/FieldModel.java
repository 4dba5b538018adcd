/*
 * Plain data holder with an int id and two text fields, img and intro, each with a getter and
 * setter and no other logic; an unset id reads 0.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class FieldModel
{
    private int id;
    private String img;
    private String intro;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getImg()
    {
        return img;
    }

    public void setImg(String img)
    {
        this.img = img;
    }

    public String getIntro()
    {
        return intro;
    }

    public void setIntro(String intro)
    {
        this.intro = intro;
    }

}
