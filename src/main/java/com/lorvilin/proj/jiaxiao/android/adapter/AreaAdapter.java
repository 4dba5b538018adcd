/*
 * Fills a list of area name strings into rows for an AdapterView and highlights one row as the
 * current choice. getView reuses row views through a ViewHolder kept in the view tag. On each call
 * it compares the row position with checkedPosition to pick a grey or white background. Callers
 * move the highlight through setCheckedPosition, and the list must be redrawn before the change
 * shows.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;

import java.util.List;

public class AreaAdapter extends MyBaseAdapter<String>{

    private List<String> mList;
    // 当前被点击的选项的位置
    private int checkedPosition = 0;

    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;

    public AreaAdapter(Context context, List<String> list) {
        super(context, list);
        this.mList = list;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * Accepts any int; a value outside the list leaves every row white.
     */
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_area_select, null);
            viewHolder = new ViewHolder();
            viewHolder.tvpArea = (TextView) convertView.findViewById(R.id.tvp_area);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvpArea.setText(mList.get(position));
        // Stores the row position on the text view so it can be read back from the view later.
        viewHolder.tvpArea.setTag(position);

        if (position == checkedPosition) {
            viewHolder.tvpArea.setBackgroundColor(mContext.getResources().getColor(R.color.grey_background));
        } else {
            viewHolder.tvpArea.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tvpArea;
    }
}
