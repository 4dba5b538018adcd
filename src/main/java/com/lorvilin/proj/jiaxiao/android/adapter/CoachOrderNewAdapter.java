/*
 * Binds a coach's new or ongoing lesson orders to RecyclerView rows. Each row shows the lesson
 * date, the student, the price, the time, the licence type, the subject, a status control and a
 * phone control. Two click paths each open a confirmation MyDialog. Confirming "end lesson"
 * reports the row position through IAdapterHandleClick.onFinish, and confirming "call" dials the
 * student through CommonUtil. Both paths share the single mMyDialog field, so opening one dialog
 * dismisses any dialog still showing. The list is held by reference, and the adapter never edits
 * it itself.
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

public class CoachOrderNewAdapter extends BaseRecyclerViewAdapter<CoachOrderNewAdapter.OrderViewHolder> {
    private List<OrderCourseModel> mList;
    private Context mContext;
    private IAdapterHandleClick mIAdapterHandleClick;

    private MyDialog mMyDialog;

    /**
     * The host passes the IAdapterHandleClick; it receives the row position when a lesson is
     * confirmed as finished and is responsible for any change to the list.
     */
    public CoachOrderNewAdapter(Context context, List<OrderCourseModel> list, IAdapterHandleClick iAdapterHandleClick) {
        mContext = context;
        mList = list;
        mIAdapterHandleClick = iAdapterHandleClick;
    }

    @Override
    public OrderViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_new, parent, false));
    }

    @Override
    public void onBindMyViewHolder(final OrderViewHolder holder, final int position) {
        // Unlike the finished-order adapter, this row shows the scheduled course date instead of
        // the update time.
        holder.tvStartDate.setText("上课日期 " + DateUtil.longToString("yyyy-MM-dd", mList.get(position).getCourseDate()));//上课日期
        holder.tvRealName.setText(TextUtils.isEmpty(mList.get(position).getUserName())
                ? CommonUtil.getInstance().handlePhoneNumber(mList.get(position).getUserPhone()) : mList.get(position).getUserName());//真实姓名;
        // The price is prefixed with ¥ and has no per-hour suffix.
        holder.tvPrice.setText("¥" + mList.get(position).getPrice());//课程金额;
        holder.tvpTime.setText(mList.get(position).getCourseBeginTime() + "-" + mList.get(position).getCourseEndTime());//上课时间;
        String licenceType = "";
        // Licence type 1 maps to C1 and 2 maps to C2. Any other value leaves only the 驾照 suffix.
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
        // A begin time of 0 means the lesson has not started. The status then shows as plain blue
        // text with no background. Otherwise it turns into a white-on-blue "end lesson" button.
        // Both branches reset the background, the colour and the text, so a reused row shows the
        // correct style.
        if (mList.get(position).getBeginTime() == 0) {
            holder.tvStatus.setBackgroundResource(0);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.blue_checked));
            holder.tvStatus.setText("未开始");
        } else {
            holder.tvStatus.setBackgroundResource(R.drawable.btn_blue);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.tvStatus.setText("结束课程");
        }
        // The listener is set again on every bind, so it always refers to the position this row
        // was last bound to.
        holder.tvStatus.setOnClickListener(new View.OnClickListener() {//结束课程
            @Override
            public void onClick(View view) {
                // Clicks on a lesson that has not started do nothing. Only a started lesson can
                // reach the end-lesson dialog.
                if (mList.get(position).getBeginTime() == 0)
                    return;

                // Dismisses a dialog that is still open before the field is reassigned, so the old
                // dialog cannot be left on screen without a reference to it.
                if (mMyDialog != null && mMyDialog.isShowing())
                    mMyDialog.dismiss();
                MyDialog.Builder builder = new MyDialog.Builder(mContext);
                // Builds the end-lesson confirmation dialog. The buttons close it through
                // mMyDialog, which already holds this dialog by the time either button can be
                // pressed.
                mMyDialog = builder.setTitle("提示")//标题
                        .setMessage("是否结束课程?")//消息
                        .setPositiveButton("结束", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //结束课程
                                mMyDialog.dismiss();
                                // The dialog is closed before the host is told, so whatever the
                                // host does in onFinish runs with no dialog on screen.
                                mIAdapterHandleClick.onFinish(position);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                            }
                        })
                        .create();
                mMyDialog.show();
            }
        });
        // Tapping the phone control asks for confirmation before dialling.
        holder.tvpPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMyDialog != null && mMyDialog.isShowing())
                    mMyDialog.dismiss();
                MyDialog.Builder builder = new MyDialog.Builder(mContext);
                // The user's name followed by 的 is added only when the name is non-empty. For
                // example, no name and the phone 12345678901 give "是否拨打电话:12345678901？".
                mMyDialog = builder.setTitle("提示")//标题
                        .setMessage("是否拨打" + (TextUtils.isEmpty(mList.get(position).getUserName()) ? "" : mList.get(position).getUserName() + "的") + "电话:" + mList.get(position).getUserPhone() + "？")//消息
                        .setPositiveButton("拨打", new DialogInterface.OnClickListener() {//拨打电话
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                // CommonUtil dials the number for this position, using mContext.
                                CommonUtil.getInstance().callPhone(mContext, mList.get(position).getUserPhone());
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                            }
                        })
                        .create();
                mMyDialog.show();
            }
        });

        // Loads the avatar as a circle. It runs on every bind, so a reused row always gets the
        // current user's image.
        BitmapUtil.displayCircle(mList.get(position).getUserAvatar(), holder.ivAvatar);//大头像
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, which is read live on every call.
        return mList.size();
    }

    /**
     * Caches one row's views, including tvStatus, whose style is switched on every bind, and
     * tvpPhone, which receives a click listener.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvStartDate;
        public TextView tvRealName;
        public TextViewPlus tvpSubject;
        public TextView tvPrice;
        public TextViewPlus tvpTime;
        public TextViewPlus tvpLicenseType;
        public TextViewPlus tvpPhone;
        public ImageView ivAvatar;
        public TextView tvStatus;

        public OrderViewHolder(View itemView) {
            super(itemView);
            tvRealName = (TextView) itemView.findViewById(R.id.tv_real_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvpLicenseType = (TextViewPlus) itemView.findViewById(R.id.tvp_licence_type);
            tvpSubject = (TextViewPlus) itemView.findViewById(R.id.tvp_subject);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvStartDate = (TextView) itemView.findViewById(R.id.tv_start_date);
            tvpTime = (TextViewPlus) itemView.findViewById(R.id.tvp_time);
            tvpPhone = (TextViewPlus) itemView.findViewById(R.id.tvp_phone);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
