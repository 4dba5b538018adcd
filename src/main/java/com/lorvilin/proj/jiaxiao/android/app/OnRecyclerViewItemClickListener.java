/*
 * Callback for a list item click that receives the clicked view and its position.
 */
package com.lorvilin.proj.jiaxiao.android.app;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
     void onItemClick(View view, int position);
}
