/*
 * Binds OrderCourseModel bookings into rows for a RecyclerView and lets the user delete a row
 * after confirming in a dialog. Each bind fills the course date, the student name or formatted
 * phone, the hourly price, the time span, licence and subject labels, and the round avatar. The
 * delete icon opens a MyDialog whose confirm button passes the row position to the
 * IAdapterHandleClick given to the constructor. This adapter never removes the item from its list
 * itself; it only reports the position.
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

public class CoachOrderCancelAdapter extends BaseRecyclerViewAdapter<CoachOrderCancelAdapter.OrderViewHolder>
{

    private List<OrderCourseModel> mList;
    private Context mContext;
    private IAdapterHandleClick mIAdapterHandleClick;

    private MyDialog mMyDialog;

    /**
     * The handler must be non-null before any delete is confirmed, because onCancel is called on
     * it without a check.
     */
    public CoachOrderCancelAdapter(Context context, List<OrderCourseModel> list,IAdapterHandleClick iAdapterHandleClick)
    {
        this.mContext = context;
        this.mList = list;
        this.mIAdapterHandleClick = iAdapterHandleClick;
    }

    @Override
    public OrderViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType)
    {
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_cancel, parent, false));
    }

    @Override
    public void onBindMyViewHolder(OrderViewHolder holder, final int position)
    {
        holder.tvStartDate.setText("上课日期 " + DateUtil.longToString("yyyy-MM-dd", mList.get(position).getCourseDate()));

        // Falls back to the phone number, formatted by handlePhoneNumber, when the user name is
        // null or empty.
        holder.tvRealName.setText(TextUtils.isEmpty(mList.get(position).getUserName()) ?
                CommonUtil.getInstance().handlePhoneNumber(mList.get(position).getUserPhone()) : mList.get(position).getUserName());

        holder.tvPrice.setText(mList.get(position).getPrice() + "元/时");
        // The begin and end times are shown as given, joined by a hyphen.
        holder.tvpTime.setText(mList.get(position).getCourseBeginTime() + "-" + mList.get(position).getCourseEndTime());
        String licenceType = "";
        // getLicenseType is cast to int before the switch. 1 shows C1, 2 shows C2, and any other
        // value leaves the label as just 驾照.
        switch ((int) mList.get(position).getLicenseType())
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

        holder.tvpLicenseType.setText(licenceType + "驾照");
        // 1：科目一，2，科目二，3：科目三，4，科目四
        switch ((int) mList.get(position).getSubject())
        {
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

            default:
                break;
        }



        holder.ivRecycler.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only one dialog is tracked per adapter, so a dialog still open from an earlier
                // tap is dismissed first and two never stack.
                if (mMyDialog != null && mMyDialog.isShowing()) mMyDialog.dismiss();
                MyDialog.Builder builder = new MyDialog.Builder(mContext);
                // The delete button closes the dialog, then reports the position captured at this
                // row's last bind; the cancel button only closes it.
                mMyDialog = builder.setTitle("提示").setMessage("是否确定删除此条记录?").setPositiveButton("删除", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mMyDialog.dismiss();
                        mIAdapterHandleClick.onCancel(position);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mMyDialog.dismiss();
                    }
                }).create();
                mMyDialog.show();
            }
        });

        BitmapUtil.displayCircle(mList.get(position).getUserAvatar(),holder.ivAvatar);
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    /**
     * Looks up the row's views once, when the row is created, including the TextViewPlus labels
     * for licence, subject and time.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvRealName;
        public TextView tvPrice;
        public TextViewPlus tvpLicenseType;
        public TextViewPlus tvpSubject;
        public ImageView ivAvatar;
        public TextView tvStartDate;
        public TextViewPlus tvpTime;
        public ImageView ivRecycler;

        public OrderViewHolder(View itemView)
        {
            super(itemView);
            tvRealName = (TextView) itemView.findViewById(R.id.tv_real_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvpLicenseType = (TextViewPlus) itemView.findViewById(R.id.tvp_licence_type);
            tvpSubject = (TextViewPlus) itemView.findViewById(R.id.tvp_subject);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvStartDate = (TextView) itemView.findViewById(R.id.tv_start_date);
            tvpTime = (TextViewPlus) itemView.findViewById(R.id.tvp_time);
            ivRecycler = (ImageView) itemView.findViewById(R.id.iv_recycler);
        }
    }
}
