/*
 * Binds CoachModel entries to RecyclerView rows from layout_hot, through the create and bind hooks
 * of BaseRecyclerViewAdapter. Each bind fills in the coach's name, starting price, licence type
 * and subject, then a score with a star row, the comment count, a booking count with grey label
 * text, and the round avatar. The list given to the constructor is kept by reference and read on
 * every bind and count. The adapter holds no other state and handles no taps.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;

import java.util.List;

public class HotAdapter extends BaseRecyclerViewAdapter<HotAdapter.BespokeViewHolder> {

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * Read directly by getItemCount and every bind, not copied, so the caller's later changes show
     * once the adapter is notified.
     */
    private List<CoachModel> mList;

    public HotAdapter(Context mContext, List<CoachModel> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public BespokeViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new BespokeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_hot, parent, false));
    }

    @Override
    public void onBindMyViewHolder(BespokeViewHolder holder, int position) {
        holder.tvRealName.setText(mList.get(position).getRealname());
        // The value from getMinPrice is followed by 元/时起, which marks it as a starting price.
        holder.tvMinPrice.setText(mList.get(position).getMinPrice() + "元/时起");
        String licenceType = "";
        // Codes 1 and 2 give C1 and C2. Any other value leaves only 驾照.
        switch (mList.get(position).getLicenseType()) {
            case 1:
                licenceType = "C1";
                break;
            case 2:
                licenceType = "C2";
                break;
        }
        holder.tvLicenseType.setText(licenceType + "驾照");
        // The subject is compared as a string. "1" to "3" set a label, and any other value sets
        // nothing, so a recycled row keeps the subject text of its previous item.
        if (mList.get(position).getSubject().equals("1")) {
            holder.tvSubject.setText("科目一");
        } else if (mList.get(position).getSubject().equals("2")) {
            holder.tvSubject.setText("科目二");
        } else if (mList.get(position).getSubject().equals("3")) {
            holder.tvSubject.setText("科目三");
        }
        // An empty or null score counts as 0 and the fraction is dropped, so "3.5" gives 3分.
        final int COUNT = (int) Float.parseFloat(TextUtils.isEmpty(mList.get(position).getScore()) ? "0" : mList.get(position).getScore());
        holder.tvScore.setText(COUNT + "分");
        // Cleared first because a recycled holder still holds the stars of its previous item. For
        // COUNT 0 to 5, five stars are added back: for 3, that is three filled and then two
        // outlined.
        holder.llStars.removeAllViews();
        for (int i = 0; i < COUNT; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_fill));
            holder.llStars.addView(imageView);
        }
        for (int i = 0; i < 5 - COUNT; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14), CommonUtil.getInstance().dp2px(mContext, 14)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_stoke));
            holder.llStars.addView(imageView);
        }
        holder.tvCommentCount.setText("(" + mList.get(position).getCountComment() + "条)");
        // Only the labels 已预约 and 次 are wrapped in grey font tags. The count between them keeps
        // the view's own text colour.
        holder.tvBespokeCount.setText(Html.fromHtml("<font color='#a9a9a9'>已预约</font>" + mList.get(position).getSumReserveCourse() + "<font color='#a9a9a9'>次</font>"));
        BitmapUtil.displayCircle(mList.get(position).getAvatar(), holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up each child view once per created row, so every later bind reuses the same
     * references.
     */
    public class BespokeViewHolder extends RecyclerView.ViewHolder {

        public TextView tvRealName;
        public TextView tvMinPrice;
        public TextView tvLicenseType;
        public TextView tvSubject;
        public TextView tvScore;
        public TextView tvCommentCount;
        public TextView tvBespokeCount;
        public LinearLayout llStars;
        public ImageView ivAvatar;

        public BespokeViewHolder(View itemView) {
            super(itemView);
            tvRealName = (TextView) itemView.findViewById(R.id.tv_real_name);
            tvMinPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvLicenseType = (TextView) itemView.findViewById(R.id.tv_licence_type);
            tvSubject = (TextView) itemView.findViewById(R.id.tv_subject);
            tvScore = (TextView) itemView.findViewById(R.id.tv_score);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tv_commont_count);
            tvBespokeCount = (TextView) itemView.findViewById(R.id.tv_bespoke_count);
            llStars = (LinearLayout) itemView.findViewById(R.id.ll_stars);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
