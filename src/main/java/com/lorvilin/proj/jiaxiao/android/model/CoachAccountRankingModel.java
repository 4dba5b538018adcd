/*
 * Plain data holder for a coach's avatar, name and sumMoney, all Strings with a getter and setter
 * and no other logic.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class CoachAccountRankingModel
{
    private String coachAvatar;
    private String coachName;
    /**
     * sumMoney is text, so a string comparison would place 9 after 10; numeric order needs parsing
     * first.
     */
    private String sumMoney;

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

    public String getSumMoney()
    {
        return sumMoney;
    }

    public void setSumMoney(String sumMoney)
    {
        this.sumMoney = sumMoney;
    }

}
