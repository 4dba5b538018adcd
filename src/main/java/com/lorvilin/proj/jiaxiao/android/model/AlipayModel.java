/*
 * Plain data holder for five text fields, each with a getter and setter and no other logic.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class AlipayModel
{
    private String body;
    /**
     * The accessors keep the underscore spelling, such as getNotify_url, so the bean property
     * names are notify_url, out_trade_no and total_fee.
     */
    private String notify_url;
    private String out_trade_no;
    private String subject;
    /**
     * total_fee is text, so it reaches callers exactly as set, with no numeric rounding or
     * formatting.
     */
    private String total_fee;

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public String getNotify_url()
    {
        return notify_url;
    }

    public void setNotify_url(String notify_url)
    {
        this.notify_url = notify_url;
    }

    public String getOut_trade_no()
    {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no)
    {
        this.out_trade_no = out_trade_no;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getTotal_fee()
    {
        return total_fee;
    }

    public void setTotal_fee(String total_fee)
    {
        this.total_fee = total_fee;
    }

}
