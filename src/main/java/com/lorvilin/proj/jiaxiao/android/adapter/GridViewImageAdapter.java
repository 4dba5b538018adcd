package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.activity.CoachInfoModifyActivity;

import java.util.List;

public class GridViewImageAdapter extends MyBaseAdapter<String> {

    private CoachInfoModifyActivity.IOnImageClick iOnImageClick;

    public GridViewImageAdapter(Context context, List<String> list, CoachInfoModifyActivity.IOnImageClick iOnImageClick) {
        super(context, list);
        this.iOnImageClick = iOnImageClick;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row carries its holder in its tag, so only a new row is inflated and has its
        // child views looked up.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_pics, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            viewHolder.imageViewDelete = (ImageView) convertView.findViewById(R.id.imageview_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(mList.get(position), viewHolder.imageView);

        if (position != mList.size() - 1) {
            ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.icon_delete, viewHolder.imageViewDelete);
            viewHolder.imageViewDelete.setVisibility(View.VISIBLE);
        } else {
            if (!mList.get(mList.size() - 1).startsWith("drawable://")) {
                ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.icon_delete, viewHolder.imageViewDelete);
                viewHolder.imageViewDelete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewDelete.setVisibility(View.GONE);
            }
        }
        // Both listeners are set again on every call, so a recycled row reports its current
        // position and not the one it was first built for.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iOnImageClick.onImageClick(position);
            }
        });
        viewHolder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iOnImageClick.onImageDeleteClick(position);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public ImageView imageView;
        public ImageView imageViewDelete;
    }
}
