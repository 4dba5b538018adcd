/*
 * Binds a list of finished lesson orders to RecyclerView rows. Each row shows the completion date,
 * the student's name or masked phone, the hourly price, the lesson time span, the licence type,
 * the subject, the payment state and a round avatar. The adapter keeps the caller's list by
 * reference and reads its size on every getItemCount call, so whoever changes that list must
 * notify the adapter. OrderViewHolder finds the row's views once, when the row is created.
 * onBindMyViewHolder then overwrites their contents for whichever position the row is reused for.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.OrderCourseModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.List;

public class CoachOrderFinishAdapter extends BaseRecyclerViewAdapter<CoachOrderFinishAdapter.OrderViewHolder> {
    private List<OrderCourseModel> mList;
    private Context mContext;

    private MyDialog mMyDialog;

    public CoachOrderFinishAdapter(Context context, List<OrderCourseModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public OrderViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView adds the inflated row to the parent
        // itself; the parent is still passed so the layout's own layout params are applied.
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_finish, parent, false));
    }

    @Override
    public void onBindMyViewHolder(final OrderViewHolder holder, final int position) {
        // The finish date is taken from the order's update time, not its course date, and is
        // formatted as yyyy-MM-dd.
        holder.tvFinishDate.setText("完成日期 " + DateUtil.longToString("yyyy-MM-dd", mList.get(position).getUpdateTime()));//完成日期
        // An empty user name falls back to the phone number after CommonUtil's handlePhoneNumber
        // has processed it, so every row shows some identifier.
        holder.tvRealName.setText(TextUtils.isEmpty(mList.get(position).getUserName())
                ? CommonUtil.getInstance().handlePhoneNumber(mList.get(position).getUserPhone()) : mList.get(position).getUserName());//真实姓名;
        // The price is shown per hour, with the 元/时 suffix appended directly after the number.
        holder.tvPrice.setText(mList.get(position).getPrice() + "元/时");//课程金额;
        holder.tvpTime.setText(mList.get(position).getCourseBeginTime() + "-" + mList.get(position).getCourseEndTime());//上课时间;
        String licenceType = "";
        // Licence type 1 maps to C1 and 2 maps to C2. Any other value leaves the prefix empty, so
        // only the 驾照 suffix is shown.
        switch ((int) mList.get(position).getLicenseType()) {
            case 1:
                licenceType = "C1";
                break;
            case 2:
                licenceType = "C2";
                break;
        }
        holder.tvpLicenseType.setText(licenceType + "驾照");//驾照类型
        // Subjects 1 to 4 map to the four 科目 labels.
        switch ((int) mList.get(position).getSubject()) {
            case 1:
                holder.tvpSubject.setText("科目一");
                break;
            case 2:
                holder.tvpSubject.setText("科目二");
                break;
            case 3:
                holder.tvpSubject.setText("科目三");
                break;
            case 4:
                holder.tvpSubject.setText("科目四");
                break;
        }
        // Payment has three outcomes: 0 gives the yellow icon with "waiting for payment", 1 gives
        // the success icon with "paid", and any other value gives a transparent drawable and empty
        // text. Every branch sets both the icon and the text, so a reused row keeps nothing from
        // its previous order.
        if (mList.get(position).getIsPay() == 0) {
            holder.tvpPay.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_biao_yellow));
            holder.tvpPay.setText("等待付款");
        } else if (mList.get(position).getIsPay() == 1) {
            holder.tvpPay.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_success));
            holder.tvpPay.setText("已付款");
        } else {
            holder.tvpPay.setCompoundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            holder.tvpPay.setText("");
        }
        // Loads the user's avatar into the ImageView as a circle through BitmapUtil.
        BitmapUtil.displayCircle(mList.get(position).getUserAvatar(), holder.ivAvatar);//大头像
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds direct references to one row's views, so binding does not repeat the findViewById
     * lookups.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFinishDate;
        public TextView tvRealName;
        public TextViewPlus tvpSubject;
        public TextView tvPrice;
        public TextViewPlus tvpTime;
        public TextViewPlus tvpLicenseType;
        public TextViewPlus tvpPay;
        public ImageView ivAvatar;

        public OrderViewHolder(View itemView) {
            super(itemView);
            tvRealName = (TextView) itemView.findViewById(R.id.tv_real_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvpLicenseType = (TextViewPlus) itemView.findViewById(R.id.tvp_licence_type);
            tvpSubject = (TextViewPlus) itemView.findViewById(R.id.tvp_subject);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvFinishDate = (TextView) itemView.findViewById(R.id.tv_finish_date);
            tvpTime = (TextViewPlus) itemView.findViewById(R.id.tvp_time);
            tvpPay = (TextViewPlus) itemView.findViewById(R.id.tvp_is_pay);
        }
    }
}
