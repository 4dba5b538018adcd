/*
 * Plain data holder with a getter and setter per field and no logic. Unlike CourseModel, it is not
 * Serializable.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class CoachCourseModel
{
    private String beginTime;
    /**
     * courseStatus, licenseType, periodType, siteId and subject are ints that read 0 when unset,
     * so 0 cannot be told apart from a missing value.
     */
    private int courseStatus;
    private String endTime;
    private int licenseType;
    private int periodType;
    /**
     * price is text, so any arithmetic on it needs parsing by the caller.
     */
    private String price;
    /**
     * siteId is an int here but a long in CourseModel.
     */
    private int siteId;
    private String siteName;
    private int subject;

    public String getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(String beginTime)
    {
        this.beginTime = beginTime;
    }

    public int getCourseStatus()
    {
        return courseStatus;
    }

    public void setCourseStatus(int courseStatus)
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

    public int getLicenseType()
    {
        return licenseType;
    }

    public void setLicenseType(int licenseType)
    {
        this.licenseType = licenseType;
    }

    public int getPeriodType()
    {
        return periodType;
    }

    public void setPeriodType(int periodType)
    {
        this.periodType = periodType;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public int getSiteId()
    {
        return siteId;
    }

    public void setSiteId(int siteId)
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

    public int getSubject()
    {
        return subject;
    }

    public void setSubject(int subject)
    {
        this.subject = subject;
    }

}
