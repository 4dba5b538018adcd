/*
 * Binds a list of CoachModel entries into coach cards for a RecyclerView, on top of
 * BaseRecyclerViewAdapter's position-reporting item clicks. Each bind fills the name, minimum
 * hourly price, licence label, subject, a five-star score row, comment and booking counts, and the
 * round avatar. It also wires the comment area to open CommentListActivity for that coach. The
 * adapter keeps the caller's list object itself, so the caller changes that list and then notifies
 * the adapter.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.activity.CommentListActivity;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;

import java.util.List;

public class BespokeAdapter
        extends BaseRecyclerViewAdapter<BespokeAdapter.BespokeViewHolder>
{

    private List<CoachModel> mList;
    private Context mContext;


    public BespokeAdapter(Context context,List<CoachModel> list)
    {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public BespokeViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType)
    {
        return new BespokeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_coach, parent, false));
    }

    @Override
    public void onBindMyViewHolder(BespokeViewHolder holder, final int position)
    {
        holder.tvRealName.setText(mList.get(position).getRealname());
        holder.tvMinPrice.setText(mList.get(position).getMinPrice() + "元/时起");

        // Stays empty when no branch below matches, so the view then shows only 驾照.
        String licenceType = "";
        // A global LICENCE_TYPE of 0 takes the label from each coach's licenseType: 1 gives C1, 2
        // gives C2, and other values give none. A LICENCE_TYPE of 1 or 2 forces that label on
        // every card regardless of the coach.
        if (CodeConstant.LICENCE_TYPE == 0)
        {
            switch (mList.get(position).getLicenseType())
            {
                case 1:
                    licenceType = "C1";
                    break;
                case 2:
                    licenceType = "C2";
                    break;

                default:
                    break;
            }
        }
        else if (CodeConstant.LICENCE_TYPE == 1)
        {
            licenceType = "C1";
        }
        else if (CodeConstant.LICENCE_TYPE == 2)
        {
            licenceType = "C2";
        }

        holder.tvLicenseType.setText(licenceType + "驾照");
        // 教练可练习科目：1：科目一，2：科目二，3：科目三
        if (mList.get(position).getSubject().equals("1"))
        {
            holder.tvSubject.setText("科目一");
        }else if (mList.get(position).getSubject().equals("2"))
        {
            holder.tvSubject.setText("科目二");
        }else if (mList.get(position).getSubject().equals("3"))
        {
            holder.tvSubject.setText("科目三");
        }
        // 评分 五分制
        // Truncates instead of rounding. For example, "4.8" shows "4分" with four filled stars and
        // one empty star.
        int score = (int) Float.parseFloat(TextUtils.isEmpty(mList.get(position).getScore()) ? "0" : mList.get(position).getScore());
        // A null or empty score counts as 0, giving 0分 and five outline stars; a score that is not
        // a number makes parseFloat throw.
        holder.tvScore.setText(score + "分");
        // 复用的视图中可能残留上次绑定的星星
        holder.llStars.removeAllViews();
        // Filled stars come first, then 5 - score outline stars, so a score of 3 yields three
        // filled and two outline stars. A score above 5 makes the second loop run zero times.
        for (int j=0;j<score;j++)
        {
            ImageView imageView = new ImageView(mContext);
            // Each star is 14 dp square, converted to pixels for the current screen.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_fill));
            holder.llStars.addView(imageView);
        }

        for (int j=0;j<5-score;j++)
        {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_stoke));
            holder.llStars.addView(imageView);
        }
        // 评论条数
        holder.tvCommentCount.setText("(" + mList.get(position).getCountComment() + "条)");
        // 预约次数
        holder.tvBespokeCount.setText(Html.fromHtml("<font color='#a9a9a9'>已预约</font>" + mList.get(position).getSumReserveCourse() + "<font color='#a9a9a9'>次</font>"));

        // The listener captures this bind's position and reads the list only when clicked. It
        // therefore opens comments for whatever coach sits at that index at click time; a rebind
        // replaces the listener.
        holder.llComment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext,CommentListActivity.class);
                intent.putExtra("coachId",mList.get(position).getId());
                mContext.startActivity(intent);
            }
        });

        BitmapUtil.displayCircle(mList.get(position).getAvatar(),holder.ivAvatar);
        
    }

    @Override
    public int getItemCount()
    {
        // The count follows the list's current size, so changes to the list reach the RecyclerView
        // only after the adapter is notified.
        return mList.size();
    }

    /**
     * Looks up every card view once, when the card is created, so each bind only sets values.
     */
    public class BespokeViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvRealName;
        public TextView tvMinPrice;
        public TextView tvLicenseType;
        public TextView tvSubject;
        public TextView tvScore;
        public TextView tvCommentCount;
        public TextView tvBespokeCount;
        public LinearLayout llStars;
        public ImageView ivAvatar;
        public TextView tvBespokeable;
        public LinearLayout llComment;

        public BespokeViewHolder(View itemView)
        {
            super(itemView);
            tvRealName = (TextView) itemView.findViewById(R.id.tv_real_name);
            tvMinPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvLicenseType = (TextView) itemView.findViewById(R.id.tv_licence_type);
            tvSubject = (TextView) itemView.findViewById(R.id.tv_subject);
            tvScore = (TextView) itemView.findViewById(R.id.tv_score);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tv_commont_count);
            tvBespokeCount = (TextView) itemView.findViewById(R.id.tv_bespoke_count);
            llStars = (LinearLayout) itemView.findViewById(R.id.ll_stars);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvBespokeable = (TextView) itemView.findViewById(R.id.tv_bespokeable);
            llComment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
        }
    }
}
