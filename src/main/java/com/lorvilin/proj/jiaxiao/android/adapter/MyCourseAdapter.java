/*
 * Lists a coach's course slots as RecyclerView rows from item_my_course. onBindMyViewHolder writes
 * the time range, subject, licence type and site, then switches on course status. Status 0 (未预约)
 * hides the check link and pins the status label to the parent's right edge. Status 1 (已预约) shows
 * the link, places the label to its left and adds a success icon. Tapping the check link opens
 * CoachOrderHistoryActivity from the adapter's context. Rows are recycled, so each status branch
 * resets what the other branch set.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.activity.CoachOrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.model.CoachCourseModel;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.List;

public class MyCourseAdapter extends BaseRecyclerViewAdapter<MyCourseAdapter.OrderViewHolder> {

    private List<CoachCourseModel>mList;
    private Context mContext;

    public MyCourseAdapter(Context mContext,List<CoachCourseModel> mList) {
        this.mContext=mContext;
        this.mList=mList;
    }

    @Override
    public OrderViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_course,parent,false));
    }

    @Override
    public void onBindMyViewHolder(OrderViewHolder holder, int position) {
        // Begin and end strings are joined unchanged with " - " between them.
        holder.tvTime.setText(mList.get(position).getBeginTime()+" - "+mList.get(position).getEndTime());
        // Only subjects 1 to 4 and licence types 1 and 2 have labels. Any other value leaves the
        // text the recycled holder already showed.
        switch (mList.get(position).getSubject()){
            case 1:holder.tvpSubject.setText("科目一"); break;
            case 2:holder.tvpSubject.setText("科目二"); break;
            case 3:holder.tvpSubject.setText("科目三"); break;
            case 4:holder.tvpSubject.setText("科目四"); break;
        }
        switch (mList.get(position).getLicenseType()){
            case 1:holder.tvpLevel.setText("C1驾照");break;
            case 2:holder.tvpLevel.setText("C2驾照");break;
        }
        holder.tvpAddress.setText(mList.get(position).getSiteName());
        // Statuses other than 0 and 1 change nothing, so the status text, icon, link visibility
        // and label position stay as the holder last had them.
        switch (mList.get(position).getCourseStatus()){
            case 0:
                // The transparent drawable replaces the success icon that a recycled status-1 row
                // may still carry.
                holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
                holder.tvpStatus.setText("未预约");
                holder.tvCheck.setVisibility(View.GONE);
                // The holder's own layout params are edited in place and set again so the change
                // is laid out. Each case removes the other case's rule (a recycled holder keeps
                // it), since addRule only adds a rule.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.tvpStatus.getLayoutParams();
                lp.addRule(RelativeLayout.LEFT_OF, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.tvpStatus.setLayoutParams(lp);
                break;
            case 1:
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.tvpStatus.getLayoutParams();
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp2.addRule(RelativeLayout.LEFT_OF, holder.tvCheck.getId());
                holder.tvpStatus.setLayoutParams(lp2);
                holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_yellow_success));
                holder.tvpStatus.setText("已预约");
                holder.tvCheck.setVisibility(View.VISIBLE);
                break;

        }

        holder.tvpLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A new listener is set on every bind. The Intent carries no extras, so the opened screen
        // gets no data about this row.
        holder.tvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,CoachOrderHistoryActivity.class);
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    private PopupWindow popupWindow;
    private AreaAdapter mAreaAdapter;
    private ListView mListViewArea,mListViewAreaAddress;

    private MyDialog mMyDialog;
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTime;
        private View itemView;
        /**
         * Returns the root view given to the constructor, which is the same object as the
         * inherited itemView.
         */
        public View getItemView() {
            return itemView;
        }
        public TextView tvCheck;
        public TextViewPlus tvpStatus;
        public TextViewPlus tvpSubject;
        public TextViewPlus tvpAddress;
        public TextViewPlus tvpLevel;


        /**
         * Looks up each child view once per holder, so binding does not search the tree again. The
         * casts assume item_my_course uses these view types for these ids.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            tvTime= (TextView) itemView.findViewById(R.id.tv_time);
            tvCheck= (TextView) itemView.findViewById(R.id.tv_check);
            tvpStatus= (TextViewPlus) itemView.findViewById(R.id.tvp_status);
            tvpSubject= (TextViewPlus) itemView.findViewById(R.id.tvp_subject);
            tvpAddress= (TextViewPlus) itemView.findViewById(R.id.tvp_address);
            tvpLevel= (TextViewPlus) itemView.findViewById(R.id.tvp_level);
        }


    }

    /**
     * Option labels whose first entry is a 请选择 placeholder, followed by subject or licence names.
     */
    private String[]subjectArr={"请选择","科目二","科目三"};
    private String[]levelArr={"请选择","C1驾照","C2驾照"};
}
