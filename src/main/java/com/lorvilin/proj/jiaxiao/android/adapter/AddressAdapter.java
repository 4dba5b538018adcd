/*
 * Fills each row with the name of the AreaModel at that position; the list and context come from
 * MyBaseAdapter. A row is inflated from item_address only when the list view passes no view to
 * recycle. Its TextView is cached in a ViewHolder kept as the row's tag, so a recycled row skips
 * findViewById.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.AreaModel;

import java.util.List;

/**
 * ListView adapter of the site names of one area (the right column of the area popup).
 */
public class AddressAdapter extends MyBaseAdapter<AreaModel> {

    public AddressAdapter(Context context, List<AreaModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every call so that a recycled row never keeps an older name.
        viewHolder.tvAddress.setText(mList.get(position).getName());
        return convertView;
    }

    private class ViewHolder {
        private TextView tvAddress;
    }
}
