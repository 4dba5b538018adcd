/*
 * Binds PayModel payment records into RecyclerView rows inflated from item_orders. Each row shows
 * the coach name and avatar, reserve and finish dates, pay channel, paid and deducted amounts, pay
 * status and total. The adapter only displays data: it registers no click handlers and keeps no
 * state beyond the context and list passed in.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.PayModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;

import java.util.List;

public class PayAdapter extends BaseRecyclerViewAdapter<PayAdapter.MsgViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so getItemCount and every bind see the caller's current list.
     */
    private List<PayModel> mList;

    public PayAdapter(Context context, List<PayModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public MsgViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new MsgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_orders,parent,false));
    }

    @Override
    public void onBindMyViewHolder(MsgViewHolder holder, int position) {
        holder.tvUserName.setText(mList.get(position).getCoachName());
        // An exception while formatting either date is printed and the rest of the row still
        // binds. If the reserve date throws, the finish date is not set in this bind either.
        try {
            holder.tvReserveTime.setText("预约时间："+ DateUtil.longToString("yyyy-MM-dd", mList.get(position).getReserveTime()));
            holder.tvFinishTime.setText("完成时间："+DateUtil.longToString("yyyy-MM-dd", mList.get(position).getFinishTime()));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Channels 1 and 2 show getPayment() as the paid amount, while channel 3 shows
        // getDeductions() instead. Any other channel leaves the method and amount text untouched.
        if (mList.get(position).getPayChannel() == 1){
            holder.tvPayMethod.setText("微信支付");
            holder.tvPayMoney.setText("¥"+mList.get(position).getPayment());
        }else if (mList.get(position).getPayChannel() == 2){
            holder.tvPayMethod.setText("支付宝支付");
            holder.tvPayMoney.setText("¥"+mList.get(position).getPayment());
        }else if (mList.get(position).getPayChannel() == 3){
            holder.tvPayMethod.setText("保证金支付");
            holder.tvPayMoney.setText("¥"+mList.get(position).getDeductions());
        }

        // The deduction is shown as the discount for every channel, so a channel-3 row displays
        // the same figure twice.
        holder.tvDiscountMoney.setText("¥"+mList.get(position).getDeductions());
        // Status values 1, 2 and 3 map to three labels. The separate check for 3 acts like a
        // further else-if, because the three values exclude each other.
        if (mList.get(position).getPayStatus()==1){
            holder.tvPayStatus.setText("未支付");
        }else if (mList.get(position).getPayStatus()==2){
            holder.tvPayStatus.setText("支付成功");
        }


        if (mList.get(position).getPayStatus()==3){
            holder.tvPayStatus.setText("支付失败");
        }

        // Html.fromHtml renders the amount in #ee9340 after the plain total label.
        holder.tvTotalMoney.setText(Html.fromHtml("总金额<font color='#ee9340'> ¥"+mList.get(position).getTotalAmount()+ "</font>"));

        BitmapUtil.displayCircle(mList.get(position).getCoachAvatar(),holder.ivAvatar);
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row views, looked up by id once per inflated item_orders layout.
     */
    public class MsgViewHolder extends RecyclerView.ViewHolder{
        public ImageView ivAvatar;
        public TextView tvUserName,tvPayStatus,tvPayMethod,tvPayMoney,tvDiscountMoney,tvReserveTime,tvFinishTime,tvTotalMoney;
        public MsgViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView)itemView.findViewById(R.id.iv_user_head_face);
            tvUserName = (TextView)itemView.findViewById(R.id.tv_user_name);
            tvPayStatus = (TextView)itemView.findViewById(R.id.tv_pay_status);
            tvPayMethod = (TextView)itemView.findViewById(R.id.tv_pay_method);
            tvPayMoney = (TextView)itemView.findViewById(R.id.tv_pay_money);
            tvDiscountMoney = (TextView)itemView.findViewById(R.id.tv_discount_money);
            tvReserveTime = (TextView)itemView.findViewById(R.id.tv_reserve_time);
            tvFinishTime = (TextView)itemView.findViewById(R.id.tv_finish_time);
            tvTotalMoney = (TextView)itemView.findViewById(R.id.tv_total_money);
        }
    }
}
