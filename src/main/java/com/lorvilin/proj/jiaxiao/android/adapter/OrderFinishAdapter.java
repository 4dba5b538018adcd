/*
 * Lists booked courses with date, time, coach, price, site, licence type, subject, a star rating
 * and payment state. Rows with isPay 0 show a pay button. Confirming the dialog that button opens
 * passes the row position to the IAdapterHandleClick given to the constructor, and the payment
 * itself happens there. Rows with isPay 1 show a paid label instead. A single mMyDialog field is
 * shared by all rows, so a new tap replaces any dialog still showing.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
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

public class OrderFinishAdapter extends BaseRecyclerViewAdapter<OrderFinishAdapter.OrderViewHolder> {
    private List<OrderCourseModel> mList;
    private Context mContext;
    private MyDialog mMyDialog;
    /**
     * Receives onPay(position) after the user confirms; the position is the one bound to the
     * tapped row.
     */
    private IAdapterHandleClick mIAdapterHandleClick;
    public OrderFinishAdapter(Context mContext, List<OrderCourseModel> mList,IAdapterHandleClick iAdapterHandleClick) {
        this.mContext = mContext;
        this.mList = mList;
        this.mIAdapterHandleClick=iAdapterHandleClick;
    }

    @Override
    public OrderViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_finish,parent,false));
    }

    @Override
    public void onBindMyViewHolder(final OrderViewHolder holder, final int position) {
        // courseDate is a long, turned into a yyyy-MM-dd string by DateUtil.
        holder.tvStartDate.setText("课程日期" + DateUtil.longToString("yyyy-MM-dd", mList.get(position).getCourseDate()));
        holder.tvpTime.setText(mList.get(position).getCourseBeginTime() + "-" + mList.get(position).getCourseEndTime());
        holder.tvCommentCount.setText("(" + mList.get(position).getCountComment() + "条)");
        holder.tvRealName.setText(mList.get(position).getCoachName());
        holder.tvMinPrice.setText(mList.get(position).getPrice() + "元/时");
        holder.tvpAddress.setText(mList.get(position).getSiteName());

        String licenseType="";
        // Only 1 and 2 map to C1 and C2; any other value leaves the prefix empty, so the text is
        // just "驾照".
        switch ((int)mList.get(position).getLicenseType()){
            case 1:
                licenseType="C1";
                break;
            case 2:
                licenseType="C2";
                break;
        }
        holder.tvLicenseType.setText(licenseType + "驾照");
        // A subject outside 1 to 4 sets no text, so a recycled holder keeps the previous row's
        // subject.
        switch ((int)mList.get(position).getSubject()){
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
        // The score arrives as a string. Empty or null counts as 0, and a decimal is cut toward
        // zero ("4.6" gives 4). A non-numeric string makes parseFloat throw NumberFormatException.
        int score = (int) Float.parseFloat(TextUtils.isEmpty(mList.get(position).getScore()) ? "0":mList.get(position).getScore());
        holder.tvScore.setText(score+"分");
        // Stars are rebuilt on each bind; without clearing, a recycled row would add its stars
        // after the previous row's.
        holder.llStars.removeAllViews();
        // Adds score filled stars, then 5 minus score outlined ones, each 14dp square. A score of
        // 4 gives four filled and one outlined; 0 gives five outlined. Above 5 the second loop
        // runs zero times and only filled stars appear.
        for(int i=0;i<score;i++){
            ImageView iv=new ImageView(mContext);
            iv.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext,14),CommonUtil.getInstance().dp2px(mContext,14)));
            iv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_fill));
            holder.llStars.addView(iv);
        }
        for(int i=0;i<5-score;i++){
            ImageView iv=new ImageView(mContext);
            iv.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext,14),CommonUtil.getInstance().dp2px(mContext,14)));
            iv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_stoke));
            holder.llStars.addView(iv);
        }

        // Values other than 0 and 1 leave both views as a recycled holder had them.
        if(mList.get(position).getIsPay()==1l){//已付款
            holder.tvPay.setVisibility(View.GONE);
            holder.tvPayed.setVisibility(View.VISIBLE);
        }else if(mList.get(position).getIsPay()==0l){//未付款
            holder.tvPay.setVisibility(View.VISIBLE);
            holder.tvPayed.setVisibility(View.GONE);
        }

        holder.tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog still on screen from another row is closed before the field is
                // replaced.
                if(mMyDialog!=null&&mMyDialog.isShowing()){
                    mMyDialog.dismiss();
                }
                MyDialog.Builder builder=new MyDialog.Builder(mContext);
                mMyDialog=builder.setTitle("提示").setMessage("是否确认付款？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                // Uses the position captured when the row was bound, not one read
                                // from the holder at tap time.
                                mIAdapterHandleClick.onPay(position);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                    }
                }).create();
                mMyDialog.show();
            }
        });

        BitmapUtil.displayCircle(mList.get(position).getCoachAvatar(), holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up every row view once per holder; tvPayed is found through the tvp_payed id but held
     * as a plain TextView.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRealName, tvMinPrice, tvLicenseType, tvSubject, tvScore, tvBespokeCount,tvCommentCount;
        public LinearLayout llStars;//用户评分星级
        public ImageView ivAvatar;//头像
        public TextView tvStartDate,tvPay,tvPayed;//开课日期，付款，已付款
        public TextViewPlus tvpTime, tvpAddress;//开课时间和练车场地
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
            tvPay= (TextView) itemView.findViewById(R.id.tv_pay);
            tvPayed= (TextView) itemView.findViewById(R.id.tvp_payed);
        }
    }
}
