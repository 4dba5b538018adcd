/*
 * Per-row action callbacks; each method receives the adapter position of the row.
 */
package com.lorvilin.proj.jiaxiao.android.impl;

public interface IAdapterHandleClick
{
    public void onStart(int position);

    public void onPay(int position);

    public void onFinish(int position);

    public void onCancel(int position);

}
