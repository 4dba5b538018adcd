/*
 * Shows course orders as RecyclerView rows from item_order_cancel, one per OrderCourseModel.
 * onBindMyViewHolder formats the course date, time range, comment count, coach name, hourly price,
 * site, and licence and subject labels. It then turns the order's score into a row of star images
 * and loads the coach avatar as a circle. Star views are built in code on every bind, and the star
 * container is cleared first, so the stars always belong to the current item and not to a recycled
 * one.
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
import com.lorvilin.proj.jiaxiao.android.model.OrderCourseModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderCancelAdapter extends BaseRecyclerViewAdapter<OrderCancelAdapter.OrderViewHolder> {

    private List<OrderCourseModel>mList;
    private Context mContext;

    public OrderCancelAdapter(Context mContext, List<OrderCourseModel> mList) {
        this.mContext=mContext;
        this.mList=mList;
    }

    @Override
    public OrderViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_cancel,parent,false));
    }

    @Override
    public void onBindMyViewHolder(OrderViewHolder holder, int position) {
        // The course date is a long turned into yyyy-MM-dd and prefixed with 课程日期. Times, comment
        // count and price are concatenated as the model returns them, so a price of 120 reads
        // 120元/时.
        holder.tvStartDate.setText("课程日期" + DateUtil.longToString("yyyy-MM-dd",mList.get(position).getCourseDate()));
        holder.tvpTime.setText(mList.get(position).getCourseBeginTime()+"-"+mList.get(position).getCourseEndTime());
        holder.tvCommentCount.setText("("+mList.get(position).getCountComment()+"条)");
        holder.tvRealName.setText(mList.get(position).getCoachName());
        holder.tvMinPrice.setText(mList.get(position).getPrice()+"元/时");
        holder. tvpAddress.setText(mList.get(position).getSiteName());

        // Licence types other than 1 and 2 leave the prefix empty, so the label reads just 驾照.
        // Unlike the subject below, this text is rewritten on every bind.
        String licenseType="";
        switch ((int)mList.get(position).getLicenseType()){
            case 1:licenseType="C1";break;
            case 2:licenseType="C2";break;
        }
        holder.tvLicenseType.setText(licenseType+"驾照");

        // Only subjects 1 to 4 are mapped. Other values keep the text of the holder's previous
        // row.
        switch ((int) mList.get(position).getSubject()){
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
        // A null or empty score counts as 0. Otherwise the string is parsed as a float and the int
        // cast drops the fraction, so "4.8" gives 4 and "3" gives 3. A non-numeric score makes
        // parseFloat throw out of the bind.
        int scoreCount=(int) Float.parseFloat(TextUtils.isEmpty(mList.get(position).getScore())?"0":mList.get(position).getScore());
        holder.tvScore.setText(scoreCount+"分");
        // recycled holders still carry the stars of their previous item
        holder.llStars.removeAllViews();
        ImageView imageView;
        // Filled stars come first, then outline stars up to five, so a score of 4 gives four
        // filled and one outline. A score above 5 adds that many filled stars and no outline ones,
        // because the second loop's bound goes negative.
        for (int i = 0; i < scoreCount; i++) {
            imageView = new ImageView(mContext);
            // Each star is 14dp square, converted to pixels by dp2px for this context.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext,14), CommonUtil.getInstance().dp2px(mContext,14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_fill));
            holder.llStars.addView(imageView);
        }
        for (int i=0;i<5-scoreCount;i++){
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext,14), CommonUtil.getInstance().dp2px(mContext,14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_stoke));
            holder.llStars.addView(imageView);
        }
        BitmapUtil.displayCircle(mList.get(position).getCoachAvatar(), holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView tvPay;
        public TextView tvPayed;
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
        public TextView tvCommentCount;
        public TextViewPlus tvpAddress;

        /**
         * Looks up child views once per holder. The casts assume item_order_cancel uses these view
         * types for these ids.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            tvRealName= (TextView) itemView.findViewById(R.id.tv_real_name);
            tvMinPrice= (TextView) itemView.findViewById(R.id.tv_price);
            tvLicenseType= (TextView) itemView.findViewById(R.id.tv_licence_type);
            tvSubject= (TextView) itemView.findViewById(R.id.tv_subject);
            tvScore= (TextView) itemView.findViewById(R.id.tv_score);
            tvBespokeCount= (TextView) itemView.findViewById(R.id.tv_bespoke_count);
            llStars= (LinearLayout) itemView.findViewById(R.id.ll_stars);
            ivAvatar= (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvStartDate= (TextView) itemView.findViewById(R.id.tv_start_date);
            tvpTime= (TextViewPlus) itemView.findViewById(R.id.tvp_time);
            tvpAddress= (TextViewPlus) itemView.findViewById(R.id.tvp_address);
            tvCommentCount= (TextView) itemView.findViewById(R.id.tv_comment_count);
        }

    }

    private MyDialog mMyDialog;
}
