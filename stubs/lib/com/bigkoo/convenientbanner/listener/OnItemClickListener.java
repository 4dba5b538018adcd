/*
 * Stand-in for the OnItemClickListener of the banner library, written for this app from its
 * callers. Called with the index, in the banner's data list, of the page tapped.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
