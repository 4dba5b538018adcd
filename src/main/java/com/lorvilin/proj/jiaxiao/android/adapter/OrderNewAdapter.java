/*
 * Binds a list of OrderCourseModel course bookings into RecyclerView rows inflated from
 * item_order_new. Each row shows the coach, course date, time slot, price, site, licence type,
 * subject and a star rating. Each bind fills the row's text, rebuilds its star icons and wires
 * three click listeners whose confirmation dialogs all share the single mMyDialog field.
 * Confirming start or cancel passes the row position to the IAdapterHandleClick given to the
 * constructor, while the phone dialog dials through CommonUtil.callPhone itself. Whether a row
 * offers start and cancel depends only on getBeginTime() being 0.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.List;

/**
 * The base class calls these onCreateMyViewHolder and onBindMyViewHolder overrides to build and
 * fill each row.
 */
public class OrderNewAdapter extends BaseRecyclerViewAdapter<OrderNewAdapter.OrderViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied: getItemCount and every bind read the caller's list directly,
     * so its changes appear once the adapter is notified.
     */
    private List<OrderCourseModel> mList;
    /**
     * One dialog slot shared by all rows and all three listeners. Each click dismisses whatever is
     * still showing before building a new dialog, so at most one of these dialogs is open at a
     * time.
     */
    private MyDialog mMyDialog;
    /**
     * Receives onStart or onCancel with the bound position after the user confirms the matching
     * dialog.
     */
    private IAdapterHandleClick mIAdapterHandleClick;

    public OrderNewAdapter(Context context, List<OrderCourseModel> list, IAdapterHandleClick iAdapterHandleClick){
        this.mContext = context;
        this.mList = list;
        this.mIAdapterHandleClick = iAdapterHandleClick;
    }


    /**
     * Caches the row's views, looked up by id once per inflated item_order_new layout, so
     * rebinding a recycled row does no further lookups.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder{

        public TextView tvRealName,tvMinPrice,tvLicenseType,tvSubject,tvScore,tvBespokeCount,tvStatus,tvStartDate,tvCommentCount;
        public LinearLayout llStars;
        public ImageView ivAvatar;
        public TextViewPlus tvpTime,tvpAddress,tvpPhone,tvpCancel;

        public OrderViewHolder(View itemView) {
            super(itemView);
            tvRealName = (TextView)itemView.findViewById(R.id.tv_real_name);
            tvMinPrice = (TextView)itemView.findViewById(R.id.tv_price);
            tvLicenseType = (TextView)itemView.findViewById(R.id.tv_licence_type);
            tvSubject = (TextView)itemView.findViewById(R.id.tv_subject);
            tvScore = (TextView)itemView.findViewById(R.id.tv_score);
            tvBespokeCount = (TextView)itemView.findViewById(R.id.tv_bespoke_count);
            llStars = (LinearLayout)itemView.findViewById(R.id.ll_stars);
            ivAvatar = (ImageView)itemView.findViewById(R.id.iv_avatar);
            tvStartDate = (TextView)itemView.findViewById(R.id.tv_start_date);
            tvpTime = (TextViewPlus)itemView.findViewById(R.id.tvp_time);
            tvpAddress = (TextViewPlus)itemView.findViewById(R.id.tvp_address);
            tvpPhone = (TextViewPlus)itemView.findViewById(R.id.tvp_phone);
            tvStatus = (TextView)itemView.findViewById(R.id.tv_status);
            tvpCancel = (TextViewPlus)itemView.findViewById(R.id.tvp_cancel);
            tvCommentCount = (TextView)itemView.findViewById(R.id.tv_comment_count);
        }
    }

    @Override
    public OrderViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the XML layout params apply while leaving
        // the RecyclerView to attach the view itself.
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_new,parent,false));
    }

    @Override
    public void onBindMyViewHolder(OrderViewHolder holder, final int position) {


        // DateUtil.longToString formats getCourseDate() with the yyyy-MM-dd pattern, and the
        // result is appended to the date label.
        holder.tvStartDate.setText("课程日期"+ DateUtil.longToString("yyyy-MM-dd",mList.get(position).getCourseDate()));
        holder.tvpTime.setText(mList.get(position).getCourseBeginTime()+"-"+mList.get(position).getCourseEndTime());
        holder.tvCommentCount.setText("("+mList.get(position).getCountComment()+"条)");
        holder.tvRealName.setText(mList.get(position).getCoachName());
        holder.tvMinPrice.setText(mList.get(position).getPrice()+"元/时");
        holder.tvpAddress.setText(mList.get(position).getSiteName());
        String licenseType = "";
        // License type codes 1 and 2 become C1 and C2. Any other value leaves the prefix empty, so
        // only the suffix text is shown.
        switch ((int)mList.get(position).getLicenseType()){
            case 1:
                licenseType = "C1";
                break;
            case 2:
                licenseType = "C2";
                break;
        }
        holder.tvLicenseType.setText(licenseType+"驾照");

        // Subject codes 1 to 4 select the matching label; any other code sets no text in this
        // bind.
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

        // An empty or null score counts as 0. Otherwise the string is parsed as a float and
        // truncated, so "4.8" gives 4 and the row shows "4分" with 4 filled stars.
        int score = (int)Float.parseFloat(TextUtils.isEmpty(mList.get(position).getScore())?"0":mList.get(position).getScore());

        holder.tvScore.setText(score+"分");
        // recycled holders still carry the stars of their previous item
        holder.llStars.removeAllViews();
        // Adds score filled stars followed by 5 - score outlined ones, each 14dp square. For
        // example, score 3 gives 3 filled stars then 2 outlined; a score of 5 or more leaves the
        // second loop nothing to add.
        for (int i = 0;i<score;i++){
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext,14),CommonUtil.getInstance().dp2px(mContext,14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_fill));

            holder.llStars.addView(imageView);
        }

        for (int i = 0;i<5-score;i++){
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext,14),CommonUtil.getInstance().dp2px(mContext,14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_stoke));

            holder.llStars.addView(imageView);
        }

        // A zero begin time is treated as not started: the row shows the cancel action and a blue
        // start button. Any other value hides cancel and shows a grey status with no background.
        if (mList.get(position).getBeginTime()==0){
            holder.tvpCancel.setVisibility(View.VISIBLE);
            holder.tvStatus.setBackgroundResource(R.drawable.btn_blue);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.tvStatus.setText("开始学习");
        }else {
            holder.tvpCancel.setVisibility(View.GONE);
            // Resource 0 removes the blue background a recycled holder may still carry from a
            // not-started row.
            holder.tvStatus.setBackgroundResource(0);
            holder.tvStatus.setTextColor(Color.parseColor("#8b8b8b"));
            holder.tvStatus.setText("已开始");
        }

        // The listener closes over the bind-time position and re-reads getBeginTime() when
        // clicked. The confirm dialog therefore opens only while that begin time is still 0;
        // otherwise a toast names the coach.
        holder.tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.get(position).getBeginTime()==0){
                    // Closing any dialog still showing keeps mMyDialog pointing at the only open
                    // dialog, which the button callbacks rely on when they call
                    // mMyDialog.dismiss().
                    if (null != mMyDialog && mMyDialog.isShowing()){
                        mMyDialog.dismiss();
                    }
                    MyDialog.Builder builder = new MyDialog.Builder(mContext);
                    mMyDialog = builder.setTitle("提示")
                            .setMessage("是否开始学习该课程吗？")
                            .setPositiveButton("开始学习", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                    // Dismisses first, then passes the same bind-time position to
                                    // onStart.
                                    mIAdapterHandleClick.onStart(position);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                }
                            }).create();
                    mMyDialog.show();
                }else {
                    ToastUtil.showShort(mList.get(position).getCoachName()+"的课程已经开始了！");
                }

            }
        });

        // Cancel checks no state here; tvpCancel is only made visible when getBeginTime() was 0 at
        // bind time.
        holder.tvpCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mMyDialog && mMyDialog.isShowing()){
                    mMyDialog.dismiss();
                }
                MyDialog.Builder builder = new MyDialog.Builder(mContext);
                mMyDialog = builder.setTitle("提示")
                        .setMessage("真的要取消这个课程吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                // onCancel receives the position captured when this row was bound.
                                mIAdapterHandleClick.onCancel(position);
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

        // The phone dialog message reads the coach name and number at click time. On confirm it
        // dials through CommonUtil.callPhone without going through the callback interface.
        holder.tvpPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mMyDialog && mMyDialog.isShowing()){
                    mMyDialog.dismiss();
                }
                MyDialog.Builder builder = new MyDialog.Builder(mContext);
                mMyDialog = builder.setTitle("提示")
                        .setMessage("是否拨打"+mList.get(position).getCoachName()+"的电话:"+mList.get(position).getCoachPhone()+"？")
                        .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                CommonUtil.getInstance().callPhone(mContext,mList.get(position).getCoachPhone());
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

        BitmapUtil.displayCircle(mList.get(position).getCoachAvatar(),holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so any change to the caller's list changes it too.
        return mList.size();
    }
}
