/*
 * Plain data holder with a getter and setter per field and no logic.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class CommentModel
{
    private String content;
    /**
     * createTime, id and userId are longs and read 0 when unset.
     */
    private long createTime;
    private long id;
    /**
     * rating is a float, so values such as 4.5 keep their fraction; unset, it reads 0.0.
     */
    private float rating;
    private String userAvatar;
    private long userId;
    /**
     * userPhone is stored as text, which keeps leading zeros and a plus sign that a number type
     * would drop.
     */
    private String userPhone;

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

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public float getRating()
    {
        return rating;
    }

    public void setRating(float rating)
    {
        this.rating = rating;
    }

    public String getUserAvatar()
    {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar)
    {
        this.userAvatar = userAvatar;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public String getUserPhone()
    {
        return userPhone;
    }

    public void setUserPhone(String userPhone)
    {
        this.userPhone = userPhone;
    }

}
