/*
 * Binds MsgModel messages into rows for a RecyclerView, with item clicks inherited from
 * BaseRecyclerViewAdapter. Each bind sets the message text, the creation date as yyyy-MM-dd and a
 * round avatar. Messages of type 5 use a bundled system icon as the avatar, and all other messages
 * use getExfA.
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

public class CoachMsgAdapter extends BaseRecyclerViewAdapter<CoachMsgAdapter.MsgViewHolder>
{

    private List<MsgModel> mList;
    private Context mContext;

    public CoachMsgAdapter(Context context, List<MsgModel> list)
    {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public MsgViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType)
    {
        return new MsgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_msg, parent, false));
    }

    @Override
    public void onBindMyViewHolder(MsgViewHolder holder, final int position)
    {
        holder.tvMsg.setText(mList.get(position).getContent());
        // A failure while formatting the date is printed and then ignored. The date view keeps the
        // text it had, which in a recycled row is the previous message's date.
        try
        {
            // 解析日期
            holder.tvDate.setText(DateUtil.longToString("yyyy-MM-dd",mList.get(position).getCreateTime()));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // type为5时显示固定的本地头像
        BitmapUtil.displayCircleStudent(mList.get(position).getType() == 5 ?  "drawable://" + R.mipmap.icon_msg_system : mList.get(position).getExfA(),holder.ivAvatar);
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    /**
     * Holds the three views, found once per created row.
     */
    public class MsgViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvMsg;
        public TextView tvDate;
        public ImageView ivAvatar;

        public MsgViewHolder(View itemView)
        {
            super(itemView);
            tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_user_head_face);
        }
    }
}
