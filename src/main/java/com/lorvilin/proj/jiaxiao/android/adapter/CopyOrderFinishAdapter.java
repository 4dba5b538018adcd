/*
 * Binds a list of OrderCourseModel entries to RecyclerView rows built from item_order_copy_finish,
 * through the create and bind hooks of BaseRecyclerViewAdapter. Each bind reads the model at the
 * row position and fills in the date, the time range, the comment count, the coach name, the site,
 * the price, the licence type, the subject, a score with a star row, the comment or commented
 * state and the avatar. The list passed to the constructor is kept by reference and read on every
 * bind and count, so changes to it show once the caller notifies the adapter. Taps on the comment
 * button go to the IAdapterHandleClick given at construction, with the row position.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.impl.IAdapterHandleClick;
import com.lorvilin.proj.jiaxiao.android.model.OrderCourseModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.List;

public class CopyOrderFinishAdapter extends BaseRecyclerViewAdapter<CopyOrderFinishAdapter.OrderViewHolder> {

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * Read directly by getItemCount and every bind, not copied, so it must be non-null from
     * construction on.
     */
    private List<OrderCourseModel> mList;
    private MyDialog mMyDialog;

    /**
     * Called from the comment button listener with the position that row was bound at.
     */
    private IAdapterHandleClick mIAdapterHandleClick;

    public CopyOrderFinishAdapter(Context mContext, List<OrderCourseModel> list, IAdapterHandleClick iAdapterHandleClick) {
        this.mContext = mContext;
        this.mList = list;
        this.mIAdapterHandleClick = iAdapterHandleClick;
    }

    @Override
    public OrderViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the attaching to the RecyclerView.
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_copy_finish, parent, false));
    }

    @Override
    public void onBindMyViewHolder(OrderViewHolder holder, final int position) {
        // The date is formatted with the yyyy-MM-dd pattern and put straight after the label, with
        // no separator between them.
        holder.tvStartDate.setText("课程日期" + DateUtil.longToString("yyyy-MM-dd", mList.get(position).getCourseDate()));
        // Begin and end times are joined with a hyphen as the model returns them, with no
        // formatting.
        holder.tvpTime.setText(mList.get(position).getCourseBeginTime() + "-" + mList.get(position).getCourseEndTime());
        holder.tvCommentCount.setText("(" + mList.get(position).getCountComment() + "条)");
        holder.tvRealName.setText(mList.get(position).getCoachName());
        holder.tvpAddress.setText(mList.get(position).getSiteName());
        holder.tvMinPrice.setText(mList.get(position).getPrice() + "元/时");
        String licenceType = "";
        // The licence type is cast to int before the switch: 1 gives C1, 2 gives C2, and any other
        // value leaves the prefix empty, so only 驾照 is shown.
        switch ((int) mList.get(position).getLicenseType()) {
            case 1:
                licenceType = "C1";
                break;
            case 2:
                licenceType = "C2";
                break;
        }
        holder.tvLicenseType.setText(licenceType + "驾照");
        // Values other than 1 to 4 set no text, so tvSubject keeps whatever it already showed.
        switch ((int) mList.get(position).getSubject()) {
            case 1:
                holder.tvSubject.setText("科目一");
                break;
            case 2:
                holder.tvSubject.setText("科目二");
                break;
            case 3:
                holder.tvSubject.setText("科目三");
                break;
            case 4:
                holder.tvSubject.setText("科目四");
                break;
        }
        // An empty or null score counts as 0. The fraction is dropped, so "4.5" gives 4.
        final int COUNT = (int) Float.parseFloat(TextUtils.isEmpty(mList.get(position).getScore()) ? "0" : mList.get(position).getScore());
        holder.tvScore.setText(COUNT + "分");
        // recycled holders still carry the stars of their previous item
        holder.llStars.removeAllViews();
        // For COUNT 0 to 5 the two loops add five stars in all: for COUNT 3, three filled and then
        // two outlined. For COUNT above 5 the second loop runs zero times, so only COUNT filled
        // stars appear.
        for (int i = 0; i < COUNT; i++) {
            ImageView imageView = new ImageView(mContext);
            // Each star gets the same width and height, the value 14 passed through CommonUtil's
            // dp2px.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_fill));
            holder.llStars.addView(imageView);
        }
        for (int i = 0; i < 5 - COUNT; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_stoke));
            holder.llStars.addView(imageView);
        }
        // The commented flag is checked first. An order not commented shows the comment button
        // whatever getIsPay() is, as a new row does, so a recycled row keeps no other state.
        if (mList.get(position).getIsComment() == 1) {
            holder.tvComment.setVisibility(View.GONE);
            holder.tvCommented.setVisibility(View.VISIBLE);
        } else {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvCommented.setVisibility(View.GONE);
        }
        // A new listener is set on each bind, replacing the one left from the row's previous item,
        // and it captures this bind's position.
        holder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIAdapterHandleClick.onPay(position);
            }
        });
        BitmapUtil.displayCircle(mList.get(position).getCoachAvatar(), holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        // Counts the held list on each call, so adding to or removing from the caller's list
        // changes the count at once.
        return mList.size();
    }

    /**
     * Looks up each child view once, when the row is created, so every later bind reuses the same
     * references.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView tvRealName;
        public TextView tvMinPrice;
        public TextView tvLicenseType;
        public TextView tvSubject;
        public TextView tvScore;
        public TextView tvBespokeCount;
        public LinearLayout llStars;
        public ImageView ivAvatar;
        public TextView tvStartDate;
        public TextViewPlus tvpTime;
        public TextViewPlus tvpAddress;
        public TextView tvCommentCount;
        public TextView tvComment;
        public TextView tvCommented;

        public OrderViewHolder(View itemView) {
            super(itemView);
            tvRealName = (TextView) itemView.findViewById(R.id.tv_real_name);
            tvMinPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvLicenseType = (TextView) itemView.findViewById(R.id.tv_licence_type);
            tvSubject = (TextView) itemView.findViewById(R.id.tv_subject);
            tvScore = (TextView) itemView.findViewById(R.id.tv_score);
            tvBespokeCount = (TextView) itemView.findViewById(R.id.tv_bespoke_count);
            llStars = (LinearLayout) itemView.findViewById(R.id.ll_stars);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvStartDate = (TextView) itemView.findViewById(R.id.tv_start_date);
            tvpTime = (TextViewPlus) itemView.findViewById(R.id.tvp_time);
            tvpAddress = (TextViewPlus) itemView.findViewById(R.id.tvp_address);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            tvCommented = (TextView) itemView.findViewById(R.id.tvp_commented);
        }
    }
}
