/*
 * Binds CommentModel entries into comment rows for a RecyclerView, with item clicks inherited from
 * BaseRecyclerViewAdapter. Each row shows the commenter's phone with its middle digits masked, the
 * creation date as yyyy-MM-dd, the comment text and a round avatar. It also shows a five-star
 * rating that is rebuilt from scratch on every bind.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.CommentModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;

import java.util.List;

public class CoachCommentAdapter extends BaseRecyclerViewAdapter<CoachCommentAdapter.TeacherViewHolder>
{

    private List<CommentModel> mList;
    private Context mContext;

    private MyDialog mMyDialog;

    public CoachCommentAdapter(Context context, List<CommentModel> list)
    {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public TeacherViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType)
    {
        return new TeacherViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coach_comment, parent, false));
    }

    @Override
    public void onBindMyViewHolder(TeacherViewHolder holder, final int position)
    {
        // Keeps the first 3 characters and everything from index 7 on, with **** in between, so
        // 12345678901 becomes 123****8901. The phone must have at least 7 characters, or substring
        // throws.
        holder.tvTel.setText(mList.get(position).getUserPhone().substring(0,3) + "****" + mList.get(position).getUserPhone().substring(7));
        holder.tvDate.setText(DateUtil.longToString("yyyy-MM-dd", mList.get(position).getCreateTime()));
        holder.tvComment.setText(mList.get(position).getContent());
        BitmapUtil.displayCircle(mList.get(position).getUserAvatar(), holder.ivAvatar);

        // The rating is truncated, not rounded: 3.9 gives three filled and two outline stars.
        int i = (int) mList.get(position).getRating();
        // 复用的视图中可能残留上次绑定的星星
        holder.llStars.removeAllViews();
        // While the rating is between 0 and 5, the two loops together add five stars. A rating
        // above 5 adds that many filled stars and no outline ones.
        for (int j=0;j<i;j++)
        {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_fill));
            holder.llStars.addView(imageView);
        }

        for (int j=0;j<5 - i;j++)
        {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_stoke));
            holder.llStars.addView(imageView);
        }
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    /**
     * Caches the row's views once per created row, so each bind only sets values.
     */
    public class TeacherViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvTel;
        public TextView tvDate;
        public TextView tvComment;
        public ImageView ivAvatar;
        public LinearLayout llStars;

        public TeacherViewHolder(View itemView)
        {
            super(itemView);
            tvTel = (TextView) itemView.findViewById(R.id.tv_tel);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_user_head_face);
            llStars = (LinearLayout) itemView.findViewById(R.id.ll_stars);
        }
    }
}
