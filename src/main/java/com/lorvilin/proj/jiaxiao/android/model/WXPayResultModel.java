/*
 * Holds the pay status of a payment result as a long, which reads 0 until set.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class WXPayResultModel
{
    private long payStatus;

    public long getPayStatus()
    {
        return payStatus;
    }

    public void setPayStatus(long payStatus)
    {
        this.payStatus = payStatus;
    }

}
