/*
 * Binds a ranked list of coach earnings to RecyclerView rows inflated from item_desc, one row per
 * CoachAccountRankingModel in list order. The constructor stores the caller's list and fixes the
 * month label once. onBindMyViewHolder then fills each row's name, month-prefixed total, circular
 * avatar and one-based rank number, and gives the first three ranks a badge image and their own
 * number colour. The list is read through getItemCount and get(position) on every bind, so its
 * current order is the ranking shown.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.CoachAccountRankingModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;

import java.util.Calendar;
import java.util.List;

public class MoneyDescAdapter extends BaseRecyclerViewAdapter<MoneyDescAdapter.TeacherViewHolder> {

    /**
     * Held by reference as passed in; its order decides each coach's rank number and badge.
     */
    private List<CoachAccountRankingModel>mList;
    private Context mContext;

    public MoneyDescAdapter(Context mContext,List<CoachAccountRankingModel> mList) {
        this.mContext=mContext;
        this.mList=mList;
        // The month is read once, here. Rows keep this value for the adapter's lifetime, even if
        // the list is refreshed later. The ranking is of last month, whose number is the
        // zero-based MONTH, or 12 in January.
        month = (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12 + 1;
    }

    @Override
    public TeacherViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new TeacherViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_desc,parent,false));
    }

    /**
     * Month number from 1 to 12 put in front of every row's total. It has no initializer, so the
     * value set in the constructor is the one used.
     */
    private int month;
    @Override
    public void onBindMyViewHolder(TeacherViewHolder holder, int position) {
        holder.tvUserName.setText(mList.get(position).getCoachName());
        holder.tvTotal.setText(month+"月总收入"+mList.get(position).getSumMoney());
        BitmapUtil.displayCircle(mList.get(position).getCoachAvatar(),holder.ivAvatar);
        // The rank is position plus one, so the row at position 0 shows 1.
        holder.tvNumber.setText(String.valueOf(position+1));
        // Every branch sets both the number colour and the badge visibility, because a recycled
        // holder keeps the style of the row it showed before. Ranks 1 to 3 must turn the badge
        // back on after a lower row hid it, and lower ranks must hide a badge left by a top-three
        // row.
        if (position == 0){
            holder.ivDesc.setVisibility(View.VISIBLE);
            holder.tvNumber.setTextColor(Color.parseColor("#e9b61c"));
            BitmapUtil.displayCircle("drawable://" + R.mipmap.icon_number_1,holder.ivDesc);
        }else if (position == 1){
            holder.ivDesc.setVisibility(View.VISIBLE);
            holder.tvNumber.setTextColor(Color.parseColor("#b9b9b9"));
            BitmapUtil.displayCircle("drawable://" + R.mipmap.icon_number_2,holder.ivDesc);
        }else if (position == 2){
            holder.ivDesc.setVisibility(View.VISIBLE);
            holder.tvNumber.setTextColor(Color.parseColor("#e8985b"));
            BitmapUtil.displayCircle("drawable://" + R.mipmap.icon_number_3,holder.ivDesc);
        }else{
            holder.tvNumber.setTextColor(Color.parseColor("#000000"));
            holder.ivDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Logs the size on every call; a null list would throw here.
        LogUtil.e("----------->"+mList.size());
        return mList.size();
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserName;
        public TextView tvTotal;
        public ImageView ivAvatar;
        public ImageView ivDesc;
        public TextView tvNumber;


        public TeacherViewHolder(View itemView) {
            super(itemView);
            tvUserName= (TextView) itemView.findViewById(R.id.tv_user_name);
            tvTotal= (TextView) itemView.findViewById(R.id.tv_total);
            ivAvatar= (ImageView) itemView.findViewById(R.id.iv_user_head_face);
            ivDesc= (ImageView) itemView.findViewById(R.id.iv_desc);
            tvNumber= (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
