/*
 * Fills each grid cell with the city name String at that position; the list and context come from
 * MyBaseAdapter. Cells are inflated from item_city_select only when no recycled view is passed in.
 * The TextView is cached in a ViewHolder stored as the cell's tag.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;

import java.util.List;

/**
 * GridView adapter of the city names in the home page's city popup.
 */
public class CitySelectAdapter extends MyBaseAdapter<String> {

    public CitySelectAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_select, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on each bind so that a reused cell shows the current city.
        viewHolder.tvCity.setText(mList.get(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView tvCity;
    }
}
