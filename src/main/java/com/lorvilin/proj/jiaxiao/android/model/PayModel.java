/*
 * Carries the figures of one payment as mutable state: each private field is read by its getter
 * and replaced by its setter, with nothing computed or checked in between.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class PayModel
{
    private String coachAvatar;
    private String coachName;
    /**
     * deductions, payment and totalAmount are held as strings and never parsed. This class does
     * not check that they are numbers or that they add up.
     */
    private String deductions;
    /**
     * finishTime and reserveTime read 0 until set, and payChannel and payStatus are plain longs
     * with no range enforced.
     */
    private long finishTime;
    private long payChannel;
    private String payment;
    private long payStatus;
    private long reserveTime;
    private String totalAmount;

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

    public String getDeductions()
    {
        return deductions;
    }

    public void setDeductions(String deductions)
    {
        this.deductions = deductions;
    }

    public long getFinishTime()
    {
        return finishTime;
    }

    public void setFinishTime(long finishTime)
    {
        this.finishTime = finishTime;
    }

    public long getPayChannel()
    {
        return payChannel;
    }

    public void setPayChannel(long payChannel)
    {
        this.payChannel = payChannel;
    }

    public String getPayment()
    {
        return payment;
    }

    public void setPayment(String payment)
    {
        this.payment = payment;
    }

    public long getPayStatus()
    {
        return payStatus;
    }

    public void setPayStatus(long payStatus)
    {
        this.payStatus = payStatus;
    }

    public long getReserveTime()
    {
        return reserveTime;
    }

    public void setReserveTime(long reserveTime)
    {
        this.reserveTime = reserveTime;
    }

    public String getTotalAmount()
    {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount)
    {
        this.totalAmount = totalAmount;
    }

}
