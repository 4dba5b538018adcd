/*
 * Plain data holder with a getter and setter per field and no logic. It implements Serializable,
 * and every field type here is a String or a primitive, so an instance can pass through Java
 * serialization.
 */
package com.lorvilin.proj.jiaxiao.android.model;

import java.io.Serializable;

public class CourseModel implements Serializable
{
    private String beginTime;
    private String coachAvatar;
    /**
     * coachId and siteId are longs; an unset one reads 0.
     */
    private long coachId;
    private String coachName;
    /**
     * courseDate is a long, while beginTime and endTime are text; nothing in this class relates
     * the three.
     */
    private long courseDate;
    /**
     * courseStatus and isComment are longs, whereas CoachCourseModel stores its courseStatus as an
     * int, so copying from here to there narrows the value.
     */
    private long courseStatus;
    private String endTime;
    private long id;
    private long isComment;
    /**
     * price is held as a String, the same as in CoachCourseModel, and reads null when unset.
     */
    private String price;
    private long siteId;
    private String siteName;

    public String getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(String beginTime)
    {
        this.beginTime = beginTime;
    }

    public String getCoachAvatar()
    {
        return coachAvatar;
    }

    public void setCoachAvatar(String coachAvatar)
    {
        this.coachAvatar = coachAvatar;
    }

    public long getCoachId()
    {
        return coachId;
    }

    public void setCoachId(long coachId)
    {
        this.coachId = coachId;
    }

    public String getCoachName()
    {
        return coachName;
    }

    public void setCoachName(String coachName)
    {
        this.coachName = coachName;
    }

    public long getCourseDate()
    {
        return courseDate;
    }

    public void setCourseDate(long courseDate)
    {
        this.courseDate = courseDate;
    }

    public long getCourseStatus()
    {
        return courseStatus;
    }

    public void setCourseStatus(long courseStatus)
    {
        this.courseStatus = courseStatus;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getIsComment()
    {
        return isComment;
    }

    public void setIsComment(long isComment)
    {
        this.isComment = isComment;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public long getSiteId()
    {
        return siteId;
    }

    public void setSiteId(long siteId)
    {
        this.siteId = siteId;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public void setSiteName(String siteName)
    {
        this.siteName = siteName;
    }

}
