/*
 * Single callback reporting which adapter position was clicked.
 */
package com.lorvilin.proj.jiaxiao.android.impl;

public interface IAdapterItemClickListener
{
    public void onItemClick(int position);
}
