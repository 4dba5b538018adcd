/*
 * Gives RecyclerView adapter subclasses item clicks that report the item position.
 * onCreateViewHolder wraps the subclass's onCreateMyViewHolder and registers the adapter itself as
 * the click listener of each item view. onBindViewHolder calls onBindMyViewHolder and then stores
 * the position in the item view's tag. onClick parses that tag and forwards it to the listener set
 * through setOnItemClickListener.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;

/**
 * 重写onBindViewHolder与onCreateViewHolder，添加点击事件
 *
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements View.OnClickListener {
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    public abstract VH onCreateMyViewHolder (ViewGroup parent, int viewType);

    public abstract void onBindMyViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH vh = onCreateMyViewHolder(parent, viewType);
        vh.itemView.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindMyViewHolder(holder, position);
        // Set after the subclass bind, so it replaces any tag the subclass put on itemView.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, Integer.parseInt(v.getTag().toString()));
        }
    }
}
