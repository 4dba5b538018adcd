/*
 * Shows bookable course time slots with price, time range and training site, and turns a tap on
 * the book button into a dialog or a message. Which one depends on the user type stored in
 * SharedPreferences and on the hosting activity's isCopy flag. The adapter keeps a cast reference
 * to an OrderCourseActivity so it can call isCopy, startActivityForResult, setResult and finish on
 * it. A student outside copy mode confirms, and order then posts the booking; on a success code
 * the activity closes with RESULT_ORDER. A normal user in copy mode confirms and goes to
 * PayConfirmActivity for a result instead.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.activity.FieldIntroDetailActivity;
import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderCourseActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PayConfirmActivity;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.CourseModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderCourseAdapter extends BaseRecyclerViewAdapter<OrderCourseAdapter.CourseViewHolder> {
    private List<CourseModel> mList;
    private Context mContext;
    /**
     * The last dialog built by a book-button tap, shared by all rows; each tap dismisses it if it
     * is showing, then replaces or clears it.
     */
    private MyDialog mMyDialog;
    private MyDialog.Builder builder;
    /**
     * Overwritten from SharedPreferences on every tap, so this default matters only before the
     * first tap.
     */
    private int userType=CodeConstant.VISITOR;//-2未登录，默认为未登录
    private OrderCourseActivity orderCourseActivity;

    public OrderCourseAdapter(Context mContext, List<CourseModel> mList) {
        // Throws ClassCastException unless the context is an OrderCourseActivity; the same object
        // is also kept as mContext for inflating rows and starting activities.
        orderCourseActivity=(OrderCourseActivity)mContext;
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public CourseViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new CourseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_course, parent, false));
    }

    @Override
    public void onBindMyViewHolder(final CourseViewHolder holder, final int position) {
        holder.tvMinPrice.setText(mList.get(position).getPrice()+"元/时");
        holder.tvpTime.setText(mList.get(position).getBeginTime()+"-"+mList.get(position).getEndTime());
        holder.tvpAddress.setText(mList.get(position).getSiteName());
        // Opens the site's detail screen with the siteId of the row at the position captured when
        // this listener was bound.
        holder.tvpAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, FieldIntroDetailActivity.class);
                intent.putExtra("siteId",mList.get(position).getSiteId());
                mContext.startActivity(intent);
            }
        });
        // Only statuses 0 and 1 change the two views; any other value leaves whatever visibility a
        // recycled holder had from its last row.
        if(mList.get(position).getCourseStatus()==0l){//可预约
            holder.tvOrder.setVisibility(View.VISIBLE);
            holder.tvpCourseOrdered.setVisibility(View.GONE);
        }else if(mList.get(position).getCourseStatus()==1l){//已预约
            holder.tvOrder.setVisibility(View.GONE);
            holder.tvpCourseOrdered.setVisibility(View.VISIBLE);
        }
        holder.tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes a dialog still on screen from an earlier tap, so that at most one is
                // showing before the field is reassigned.
                if(mMyDialog!=null&&mMyDialog.isShowing()){
                    mMyDialog.dismiss();
                }
                // Read fresh on every tap, so logging in or out elsewhere takes effect without
                // rebinding the list.
                userType = SharedPreferencesUtil.getInt("userType");
                builder= new MyDialog.Builder(mContext);
                if(userType == CodeConstant.STUDENT ||userType == CodeConstant.NORMAL_USER){
                    // Four combinations: outside copy mode a student books and a normal user is
                    // refused; in copy mode a student is refused and a normal user pays.
                    if(!orderCourseActivity.isCopy()) {
                        if (userType == CodeConstant.STUDENT) {
                            mMyDialog = builder.setTitle("提示").setMessage("是否确认预约？").setPositiveButton("预约", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                    order(position);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                }
                            }).create();
                        }else if(userType == CodeConstant.NORMAL_USER){
                            // Cleared so the show check at the end finds nothing; otherwise the
                            // dialog from an earlier tap would be shown again. The student branch
                            // below does the same.
                            mMyDialog=null;
                            ToastUtil.showShort(mContext.getString(R.string.student_use_only));
                        }
                    }else{
                        if(userType == CodeConstant.STUDENT) {
                            mMyDialog=null;
                            ToastUtil.showShort("您已经是学员，不能使用此功能！");
                        }else if(userType == CodeConstant.NORMAL_USER){
                            mMyDialog= builder.setTitle("提示").setMessage("你是否确认支付该课程课时费用？").setPositiveButton("立即支付", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                    Intent intent =new Intent(orderCourseActivity, PayConfirmActivity.class);
                                    // isCopy is always true in this branch; the result returns to
                                    // OrderCourseActivity under REQUEST_CODE_COPY_PAY.
                                    intent.putExtra("isCopy",orderCourseActivity.isCopy());
                                    intent.putExtra("CourseModel",mList.get(position));
                                    orderCourseActivity.startActivityForResult(intent,CodeConstant.REQUEST_CODE_COPY_PAY);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                }
                            }).create();
                        }
                    }
                }else if (userType == CodeConstant.VISITOR) {
                    mMyDialog = builder.setTitle("提示").setMessage("该功能需要用户登录,是否现在去登录?").setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            // Tells LoginActivity which screen sent the user there.
                            intent.putExtra("fromActivity", "OrderCourseActivity");
                            mContext.startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).create();
                }

                // Shows a dialog only when a branch built one; the isShowing check avoids calling
                // show on a dialog already visible.
                if(mMyDialog!=null&&!mMyDialog.isShowing()){
                    mMyDialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row views once when the holder is created, so binding only sets their text and
     * visibility.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {
        public TextView tvMinPrice;//价格
        public TextViewPlus tvpTime,tvpAddress,tvpCourseOrdered;//课程开放时间,练车场地，已预约
        public TextView tvOrder;//预约
        public CourseViewHolder(View itemView) {
            super(itemView);
            tvMinPrice= (TextView) itemView.findViewById(R.id.tv_price);
            tvpTime= (TextViewPlus) itemView.findViewById(R.id.tvp_time);
            tvpAddress= (TextViewPlus) itemView.findViewById(R.id.tvp_address);
            tvpCourseOrdered= (TextViewPlus) itemView.findViewById(R.id.tvp_course_ordered);
            tvOrder= (TextView) itemView.findViewById(R.id.tv_order);
        }
    }

    /**
     * Books one row: it takes the coach, course and site ids from the course model and the user id
     * from the JSON stored under UserInfo, shows a progress dialog, then posts the map through
     * HttpUtil.
     */
    private void order(final int position){
        UserModel userModel= JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class);
        CommonUtil.getInstance().showProgressDialog(mContext,"正在预约...");
        Map<Object,Object> map=new HashMap<>();
        map.put("coachId",mList.get(position).getCoachId());
        map.put("courseId",mList.get(position).getId());
        map.put("siteId",mList.get(position).getSiteId());
        map.put("userId",userModel.getId());
        HttpUtil.post(mContext, map, "addOneReserveCourse", "reserveCourse", new MyResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseModel baseModel=JsonUtil.parseObject(response,BaseModel.class);
                // Response code "1" means the booking went through: the activity finishes with
                // RESULT_ORDER for its caller. Any other code shows the server's message and keeps
                // the list open.
                if(baseModel.getResponseCode().equals("1")){
                    ToastUtil.showShort("预约成功！");
                    orderCourseActivity.setResult(CodeConstant.RESULT_ORDER);
                    orderCourseActivity.finish();
                }else{
                    ToastUtil.showShort(baseModel.getResponseMsg());
                }
            }
            @Override
            public void onFailure(String error, Throwable tr) {
            }
        });
    }
}
