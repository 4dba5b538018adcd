/*
 * Holds the details of one course order as plain mutable state. Each private field has a getter
 * that returns it and a setter that overwrites it, with no validation, conversion or derived
 * values in between. Because the class implements Serializable, Java serialization writes and
 * reads every field here. No serialVersionUID is declared, so the runtime derives one from the
 * class structure, and adding, removing or retyping a field changes it.
 */
package com.lorvilin.proj.jiaxiao.android.model;

import java.io.Serializable;

public class OrderCourseModel implements Serializable
{
    /**
     * Until a setter runs, long fields read as 0 and String fields read as null, so a getter
     * cannot tell an absent value from a real zero.
     */
    private long beginTime;
    private String coachAvatar;
    private long coachId;
    private String coachName;
    private String coachPhone;
    private long countComment;
    /**
     * beginTime, courseDate and updateTime are longs, while courseBeginTime and courseEndTime are
     * strings. Nothing here converts between the two forms, so callers must read each field in its
     * own form.
     */
    private String courseBeginTime;
    private long courseDate;
    private String courseEndTime;
    private long courseId;
    /**
     * id and courseId are separate fields, so setting one leaves the other unchanged.
     */
    private long id;
    /**
     * isComment and isPay are longs rather than booleans, so any value is stored as given and no
     * range is enforced.
     */
    private long isComment;
    private long isPay;
    private long licenseType;
    /**
     * price and score are stored as text and never parsed here. A non-numeric value is kept as
     * given and only fails where a caller converts it.
     */
    private String price;
    private String score;
    private long siteId;
    private String siteName;
    private long subject;
    private long updateTime;
    private String userAvatar;
    private String userName;
    private String userPhone;

    public long getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(long beginTime)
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

    public String getCoachPhone()
    {
        return coachPhone;
    }

    public void setCoachPhone(String coachPhone)
    {
        this.coachPhone = coachPhone;
    }

    public long getCountComment()
    {
        return countComment;
    }

    public void setCountComment(long countComment)
    {
        this.countComment = countComment;
    }

    public String getCourseBeginTime()
    {
        return courseBeginTime;
    }

    public void setCourseBeginTime(String courseBeginTime)
    {
        this.courseBeginTime = courseBeginTime;
    }

    public long getCourseDate()
    {
        return courseDate;
    }

    public void setCourseDate(long courseDate)
    {
        this.courseDate = courseDate;
    }

    public String getCourseEndTime()
    {
        return courseEndTime;
    }

    public void setCourseEndTime(String courseEndTime)
    {
        this.courseEndTime = courseEndTime;
    }

    public long getCourseId()
    {
        return courseId;
    }

    public void setCourseId(long courseId)
    {
        this.courseId = courseId;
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

    public long getIsPay()
    {
        return isPay;
    }

    public void setIsPay(long isPay)
    {
        this.isPay = isPay;
    }

    public long getLicenseType()
    {
        return licenseType;
    }

    public void setLicenseType(long licenseType)
    {
        this.licenseType = licenseType;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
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

    public long getSubject()
    {
        return subject;
    }

    public void setSubject(long subject)
    {
        this.subject = subject;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getUserAvatar()
    {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar)
    {
        this.userAvatar = userAvatar;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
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
