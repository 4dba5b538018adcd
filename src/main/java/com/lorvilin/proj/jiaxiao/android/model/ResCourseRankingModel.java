/*
 * Holds one entry of a coach ranking: a coach's avatar address and name plus a count, each read
 * and replaced through a plain getter and setter.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class ResCourseRankingModel
{
    private String coachAvatar;
    private String coachName;
    /**
     * Reads 0 until set; this class does not order entries by it.
     */
    private long countReserve;

    public String getCoachAvatar()
    {
        return coachAvatar;
    }

    public void setCoachAvatar(String coachAvatar)
    {
        this.coachAvatar = coachAvatar;
    }

    public String getCoachName()
    {
        return coachName;
    }

    public void setCoachName(String coachName)
    {
        this.coachName = coachName;
    }

    public long getCountReserve()
    {
        return countReserve;
    }

    public void setCountReserve(long countReserve)
    {
        this.countReserve = countReserve;
    }

}
