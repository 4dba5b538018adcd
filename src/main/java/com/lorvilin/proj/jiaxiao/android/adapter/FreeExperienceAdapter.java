/*
 * Fills a list of coaches from the List<CoachModel> held by MyBaseAdapter, and a tap on a row's
 * choice button makes that coach the only selected one. getView inflates a new item_free_coach row
 * on every call, fills it from the model at the position and wires up the taps. The site area
 * opens FieldIntroDetailActivity, while the comment area and the stars both open
 * CommentListActivity. The choice button resets the selection flags and reports the position to
 * the ISelectCoach callback. Selection is kept in the models themselves, and the list shows it
 * only after the adapter is notified and the rows redraw.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.activity.CommentListActivity;
import com.lorvilin.proj.jiaxiao.android.activity.FieldIntroDetailActivity;
import com.lorvilin.proj.jiaxiao.android.activity.FreeExperienceActivity;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.List;

public class FreeExperienceAdapter extends MyBaseAdapter<CoachModel> {

    /**
     * Overwritten at the start of each getView call, so it only refers to the holder of the row
     * built most recently.
     */
    ViewHolder viewHolder = null;
    private MyDialog mMyDialog;
    /**
     * Told the position of the chosen coach after the selection flags have been updated.
     */
    private FreeExperienceActivity.ISelectCoach mISelectCoach;

    public FreeExperienceAdapter(Context context, List<CoachModel> list, FreeExperienceActivity.ISelectCoach iSelectCoach) {
        super(context, list);
        this.mISelectCoach = iSelectCoach;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused: a fresh row is inflated each time, so no state from another
        // item carries over and the star row starts empty.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_free_coach, null);
        viewHolder = new ViewHolder();

        viewHolder.tvRealName = (TextView) convertView.findViewById(R.id.tv_real_name);
        viewHolder.tvMinPrice = (TextView) convertView.findViewById(R.id.tv_price);
        viewHolder.tvLicenseType = (TextView) convertView.findViewById(R.id.tv_licence_type);
        viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
        viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
        viewHolder.tvChoice = (TextViewPlus) convertView.findViewById(R.id.tv_choice);
        viewHolder.llStars = (LinearLayout) convertView.findViewById(R.id.ll_stars);
        viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_user_head_face);
        viewHolder.llSite = (LinearLayout) convertView.findViewById(R.id.ll_site);
        viewHolder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
        viewHolder.llSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FieldIntroDetailActivity.class);
                // getExfE is cast to long before it is stored under siteId, so the receiving
                // screen must read it as a long extra.
                intent.putExtra("siteId", (long) mList.get(position).getExfE());
                mContext.startActivity(intent);
            }
        });
        viewHolder.llComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentListActivity.class);
                // getId is stored under coachId with whatever type it returns. The stars listener
                // below sends the same extra.
                intent.putExtra("coachId", mList.get(position).getId());
                mContext.startActivity(intent);
            }
        });
        viewHolder.tvRealName.setText(mList.get(position).getRealname());
        // The price is the fixed text 0元/时 for every coach and is not read from the model.
        viewHolder.tvMinPrice.setText("0元/时");
        String licenceType = "";
        // 1 gives C1 and 2 gives C2. Any other value leaves the licence text empty, with no suffix
        // added.
        switch (mList.get(position).getLicenseType()) {
            case 1:
                licenceType = "C1";
                break;
            case 2:
                licenceType = "C2";
                break;
        }
        viewHolder.tvLicenseType.setText(licenceType);
        // An empty or null score counts as 0 and the fraction is dropped: "4.9" gives 4, drawn as
        // four filled stars and one outlined star.
        final int COUNT = (int) Float.parseFloat(TextUtils.isEmpty(mList.get(position).getScore()) ? "0" : mList.get(position).getScore());
        viewHolder.tvScore.setText(COUNT + "分");
        for (int i = 0; i < COUNT; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_fill));
            viewHolder.llStars.addView(imageView);
        }
        for (int i = 0; i < 5 - COUNT; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_stoke));
            viewHolder.llStars.addView(imageView);
        }
        // Tapping the stars opens the same comment list as the comment area.
        viewHolder.llStars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentListActivity.class);
                intent.putExtra("coachId", mList.get(position).getId());
                mContext.startActivity(intent);
            }
        });
        viewHolder.tvAddress.setText(mList.get(position).getExfA());
        // The row is newly inflated, so each branch starts from the layout's default look for
        // tvChoice and only changes what it sets.
        if (mList.get(position).isSelected()) {
            viewHolder.tvChoice.setBackgroundResource(0);
            viewHolder.tvChoice.setText("已选择");
        } else {
            viewHolder.tvChoice.setCompoundDrawable(null);
            viewHolder.tvChoice.setBackgroundResource(R.drawable.btn_corner_black_stoke);
            viewHolder.tvChoice.setText("请选择");
        }
        // The tag stores the position on the view. The click listener below uses its captured
        // position instead.
        viewHolder.tvChoice.setTag(position);
        viewHolder.tvChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every model is cleared first, so at most one coach is selected afterwards,
                // however many were selected before. The callback then gets the new position and
                // the adapter is notified so every row redraws with the new flags.
                for (CoachModel model : mList) {
                    model.setSelected(false);
                }
                mList.get(position).setSelected(true);
                mISelectCoach.onSelected(position);
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }
        });
        BitmapUtil.displayCircle(mList.get(position).getAvatar(), viewHolder.ivAvatar);
        return convertView;
    }

    public class ViewHolder {
        public TextView tvRealName;
        public TextView tvMinPrice;
        public TextView tvLicenseType;
        public TextView tvScore;
        public TextView tvAddress;
        public TextViewPlus tvChoice;
        public LinearLayout llStars;
        public ImageView ivAvatar;
        public LinearLayout llSite;
        public LinearLayout llComment;
    }
}
