/*
 * Describes one time slot as begin and end times held as text plus a long period type. Nothing
 * here parses the times or checks that the begin time comes before the end time.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class TimeTableModel
{
    private String beginTime;
    private String endTime;
    private long periodType;

    public String getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(String beginTime)
    {
        this.beginTime = beginTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public long getPeriodType()
    {
        return periodType;
    }

    public void setPeriodType(long periodType)
    {
        this.periodType = periodType;
    }

}
