/*
 * Lists coaches ranked by how many bookings they received last month, one row per
 * ResCourseRankingModel in list order. A row's place in the list is its rank, shown as position
 * plus one. The first three places get a medal image and a coloured number. The month in each
 * row's text is worked out once in the constructor, so a list kept open across a month change
 * keeps the old label.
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
import com.lorvilin.proj.jiaxiao.android.model.ResCourseRankingModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;

import java.util.Calendar;
import java.util.List;

public class OrderDescAdapter extends BaseRecyclerViewAdapter<OrderDescAdapter.TeacherViewHolder>{
    private List<ResCourseRankingModel> mList;
    private Context mContext;
    /**
     * Month number from 1 to 12, used in every row's count text.
     */
    private int month;
    public OrderDescAdapter(Context mContext, List<ResCourseRankingModel> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // The ranking counts last month (see the rules dialog). Calendar.MONTH is zero-based, so in
        // March this holds 2, and in January 12. It is taken once when the adapter is built.
        month= (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12 + 1;
    }

    @Override
    public TeacherViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new TeacherViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_desc,parent,false));
    }

    @Override
    public void onBindMyViewHolder(TeacherViewHolder holder, int position) {
        holder.tvUserName.setText(mList.get(position).getCoachName());
        // For example, month 2 and countReserve 15 give "2月被成功预约15次".
        holder.tvTotal.setText(month+"月被成功预约"+mList.get(position).getCountReserve()+"次");
        BitmapUtil.displayCircle(mList.get(position).getCoachAvatar(),holder.ivAvatar);
        // Position 0 shows rank 1.
        holder.tvNumber.setText(String.valueOf(position+1));
        // Every branch sets both the icon visibility and the number colour, so a recycled holder
        // never keeps a medal or colour from another rank.
        if(position==0){
            holder.ivDesc.setVisibility(View.VISIBLE);
            holder.tvNumber.setTextColor(Color.parseColor("#e9b61c"));
            BitmapUtil.displayCircle("drawable://"+R.mipmap.icon_number_1,holder.ivDesc);
        }else if(position==1){
            holder.ivDesc.setVisibility(View.VISIBLE);
            holder.tvNumber.setTextColor(Color.parseColor("#b9b9b9"));
            BitmapUtil.displayCircle("drawable://"+R.mipmap.icon_number_2,holder.ivDesc);
        }else if(position==2){
            holder.ivDesc.setVisibility(View.VISIBLE);
            holder.tvNumber.setTextColor(Color.parseColor("#e8985b"));
            BitmapUtil.displayCircle("drawable://"+R.mipmap.icon_number_3,holder.ivDesc);
        }else {
            holder.tvNumber.setTextColor(Color.parseColor("#000000"));
            holder.ivDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserName,tvTotal,tvNumber;
        public ImageView ivAvatar,ivDesc;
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
