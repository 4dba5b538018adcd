/*
 * Holds a single ratio as text, returned exactly as set and null until set.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class PaymentRatioModel
{
    private String ratio;

    public String getRatio()
    {
        return ratio;
    }

    public void setRatio(String ratio)
    {
        this.ratio = ratio;
    }

}
