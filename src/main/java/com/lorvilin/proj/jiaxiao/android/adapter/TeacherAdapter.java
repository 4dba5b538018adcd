/*
 * Shows a list of coaches, binding each CoachModel's real name, signature and avatar into an
 * item_teacher row. The avatar is drawn through BitmapUtil.displayCircleCoach.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;

import java.util.List;

public class TeacherAdapter extends BaseRecyclerViewAdapter<TeacherAdapter.TeacherViewHolder> {

    private Context mContext;
    private List<CoachModel> mList;

    /**
     * The list is kept by reference, not copied, so changes the caller makes show after a notify.
     */
    public TeacherAdapter(Context context, List<CoachModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public TeacherViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new TeacherViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_teacher, parent, false));
    }

    @Override
    public void onBindMyViewHolder(final TeacherViewHolder holder, final int position) {
        holder.tvUserName.setText(mList.get(position).getRealname());
        holder.tvIntro.setText(mList.get(position).getSignature());
        // The avatar loads through BitmapUtil, so the row doesn't decode the image itself.
        BitmapUtil.displayCircleCoach(mList.get(position).getAvatar(),holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        // Follows mList.size(), so an empty list shows no rows.
        return mList.size();
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserName;
        public TextView tvIntro;
        public ImageView ivAvatar;

        /**
         * Looks up the three row views once per inflated row; binding only sets their content.
         */
        public TeacherViewHolder(View itemView) {
            super(itemView);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            tvIntro = (TextView) itemView.findViewById(R.id.tv_intro);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_user_head_face);
        }

    }
}
