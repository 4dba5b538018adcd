/*
 * Shows messages as RecyclerView rows from item_msg, each with its content text, a yyyy-MM-dd date
 * built from getCreateTime, and a circular icon. The isSingleInfo flag, fixed at construction,
 * picks the icon scheme: false chooses an icon per message by its type, and true shows the
 * system-message icon on every row.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.MsgModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;

import java.util.List;

/**
 * 消息适配器
 */
public class MsgAdapter extends BaseRecyclerViewAdapter<MsgAdapter.MsgViewHolder> {

    private List<MsgModel> mList;
    private Context mContext;

    /**
     * True shows one icon for all rows; false chooses the icon from each message's type.
     */
    private boolean isSingleInfo=false;

    public MsgAdapter(Context mContext, List<MsgModel> mList,boolean isSingleInfo) {
        this.mContext = mContext;
        this.mList = mList;
        this.isSingleInfo=isSingleInfo;
    }

    @Override
    public MsgViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new MsgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_msg, parent, false));
    }

    @Override
    public void onBindMyViewHolder(MsgViewHolder holder, int position) {
        holder.tvMsg.setText(mList.get(position).getContent());
        // A failed date conversion is only printed, so the date view keeps whatever text it had.
        // For a recycled holder, that is the previous row's date.
        try {
            holder.tvDate.setText(DateUtil.longToString("yyyy-MM-dd",mList.get(position).getCreateTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isSingleInfo){
            // Type 2 shows the exam-order icon. Any other type, including unknown ones, shows the
            // exam-result icon.
            BitmapUtil.displayCircle(mList.get(position).getType()==2?"drawable://" + R.mipmap.icon_msg_exam_order:"drawable://" + R.mipmap.icon_msg_exam_result, holder.ivAvatar);
        }else{
            BitmapUtil.displayCircle("drawable://" + R.mipmap.icon_msg_system, holder.ivAvatar);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MsgViewHolder extends RecyclerView.ViewHolder {
        public TextView tvMsg;
        public TextView tvDate;
        public ImageView ivAvatar;

        public MsgViewHolder(View itemView) {
            super(itemView);
            tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_user_head_face);
        }
    }
}
