/*
 * Mutable bean for one course entry, with a plain getter and setter per field; times, date and
 * price are strings, while coach, site, license, period and subject are ints that read 0 when
 * never set.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class UploadCourseModel
{
    /**
     * Dates and times are stored as text in whatever format the producer uses; no parsing or
     * ordering check ties beginTime to endTime.
     */
    private String beginTime;
    private int coachId;
    private String courseDate;
    private String endTime;
    private int licenseType;
    private int periodType;
    /**
     * Price as a string keeps the caller's exact text, so no floating-point rounding happens here.
     */
    private String price;
    private int siteId;
    private int subject;

    public String getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(String beginTime)
    {
        this.beginTime = beginTime;
    }

    public int getCoachId()
    {
        return coachId;
    }

    public void setCoachId(int coachId)
    {
        this.coachId = coachId;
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

    public int getSubject()
    {
        return subject;
    }

    public void setSubject(int subject)
    {
        this.subject = subject;
    }

    public String getCourseDate()
    {
        return courseDate;
    }

    public void setCourseDate(String courseDate)
    {
        this.courseDate = courseDate;
    }
}
