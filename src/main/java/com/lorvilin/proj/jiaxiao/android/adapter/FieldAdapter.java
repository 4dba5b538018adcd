/*
 * Fills each grid cell with the picture and name of the SiteModel at that position; the list and
 * context come from MyBaseAdapter. A cell is inflated from item_field only when no recycled view
 * is passed in. Both child views are cached in a ViewHolder kept as the cell's tag, so reuse skips
 * the lookups.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.SiteModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * GridView adapter of the sites on the site introduction screen: each cell shows the site's
 * picture and name.
 */
public class FieldAdapter extends MyBaseAdapter<SiteModel> {

    public FieldAdapter(Context context, List<SiteModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_field, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivField = (ImageView) convertView.findViewById(R.id.iv_field);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_field_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SiteModel siteModel = mList.get(position);
        viewHolder.tvName.setText(siteModel.getName());
        // Called on every bind, reused cells included, so the image view always gets the current
        // site's URL. Universal Image Loader's singleton must have been initialized before this
        // runs.
        ImageLoader.getInstance().displayImage(siteModel.getImgUrl(), viewHolder.ivField);
        return convertView;
    }

    private class ViewHolder {
        private ImageView ivField;
        private TextView tvName;
    }
}
