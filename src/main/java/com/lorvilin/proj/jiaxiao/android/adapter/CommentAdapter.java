/*
 * Shows comments in RecyclerView rows: the masked phone number, the date, the text, the avatar,
 * and a five-star rating built from ImageViews. The constructor reads the logged-in user's id from
 * SharedPreferences, choosing the stored UserInfo or CoachInfo by user type. A row shows its
 * delete icon only when the comment's user id equals that id. Tapping the icon opens a
 * confirmation MyDialog, and confirming it calls deleteComment. deleteComment posts the comment id
 * to the server and, when the reply has response code "1", removes the item from the shared list
 * and refreshes every row.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.CommentModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;

import java.util.List;

public class CommentAdapter extends BaseRecyclerViewAdapter<CommentAdapter.TeacherViewHolder> {
    private List<CommentModel> mList;
    private Context mContext;

    private MyDialog mMyDialog;

    /**
     * This is the current user's id, compared with each comment's userId. It stays 0 when the
     * stored user type matches none of the switch cases.
     */
    private int userId;

    public CommentAdapter(Context context, List<CommentModel> list) {
        mContext = context;
        mList = list;
        // Normal users and students share the UserInfo record, while coaches read CoachInfo. Both
        // records are parsed as UserModel, and the id is narrowed from long to int.
        switch (SharedPreferencesUtil.getInt("userType")) {
            case CodeConstant.NORMAL_USER:
            case CodeConstant.STUDENT:
                userId = (int) JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class).getId();
                break;
            case CodeConstant.COACH:
                userId = (int) JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), UserModel.class).getId();
                break;
        }
    }

    @Override
    public TeacherViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        return new TeacherViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindMyViewHolder(TeacherViewHolder holder, final int position) {
        // Masks characters 3 to 6 of the phone number. For example, 12345678901 becomes 123 + ****
        // + 8901. The number must be at least 7 characters long for substring(7) to succeed.
        holder.tvTel.setText(mList.get(position).getUserPhone().substring(0, 3) + "****" + mList.get(position).getUserPhone().substring(7));
        holder.tvDate.setText(DateUtil.longToString("yyyy-MM-dd", mList.get(position).getCreateTime()));
        holder.tvComment.setText(mList.get(position).getContent());
        BitmapUtil.displayCircle(mList.get(position).getUserAvatar(), holder.ivAvatar);//大头像
        // Hides the icon on comments whose author is not the current user, and shows it on one's
        // own (a recycled row may have hidden it).
        if (mList.get(position).getUserId() != userId)
            holder.ivRecycler.setVisibility(View.GONE);
        else
            holder.ivRecycler.setVisibility(View.VISIBLE);
        // The listener is attached on every row, but it can only be tapped where the icon is
        // visible, which means only on the current user's own comments.
        holder.ivRecycler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any delete dialog that is still open before a new one replaces the field.
                if (null != mMyDialog && mMyDialog.isShowing()) {
                    mMyDialog.dismiss();
                }
                mMyDialog = new MyDialog.Builder(mContext).setTitle("提示")
                        .setMessage("确定删除该条评论吗？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                // The id and position are read when the button is pressed, from
                                // the position captured at the last bind.
                                deleteComment(mList.get(position).getId(), position);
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

        // recycled holders still carry the stars of their previous item
        holder.llStars.removeAllViews();
        // The rating is used as the number of filled stars.
        int rating = (int) mList.get(position).getRating();
        for (int i = 0; i < rating; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14f), CommonUtil.getInstance().dp2px(mContext, 14f)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_fill));
            holder.llStars.addView(imageView);
        }

        // Pads with outline stars up to five in total. For example, a rating of 3 draws 3 filled
        // and 2 outline stars. A rating above 5 makes this loop run zero times, so only filled
        // stars are drawn.
        for (int i = 0; i < 5 - rating; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(mContext, 14f), CommonUtil.getInstance().dp2px(mContext, 14f)));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_star_stoke));
            holder.llStars.addView(imageView);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds one comment row's views, including the LinearLayout that is cleared and refilled with
     * stars on every bind.
     */
    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTel;
        public TextView tvDate;
        public TextView tvComment;
        public ImageView ivAvatar;
        public ImageView ivRecycler;
        public LinearLayout llStars;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            tvTel = (TextView) itemView.findViewById(R.id.tv_tel);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_user_head_face);
            ivRecycler = (ImageView) itemView.findViewById(R.id.iv_recycler);
            llStars = (LinearLayout) itemView.findViewById(R.id.ll_stars);
        }
    }

    /**
     * 删除评论
     *
     * @param commentid
     */
    private void deleteComment(long commentid, final int position) {
        // Shows a progress dialog with a deleting message while the request runs.
        CommonUtil.getInstance().showProgressDialog(mContext, "正在删除该条评论");
        // Sends the comment id as a string to deleteOneComment under comment; the reply arrives in
        // the MyResponseHandler callbacks.
        HttpUtil.post(mContext, String.valueOf(commentid), "deleteOneComment", "comment", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {
                BaseModel baseResult = JsonUtil.parseObject(s, BaseModel.class);
                // Only response code "1" counts as success. Any other code shows the server's
                // responseMsg as a toast and leaves the list unchanged.
                if (baseResult.getResponseCode().equals("1")) {
                    // Removes the item at the position captured when the dialog was opened, so the
                    // list must not have shifted since that bind.
                    mList.remove(position);
                    ToastUtil.showShort("删除成功！");
                    // Rebinds every row, which refreshes the positions captured by the click
                    // listeners after the removal shifts later items up by one.
                    notifyDataSetChanged();
                } else
                    ToastUtil.showShort(baseResult.getResponseMsg());
            }

            @Override
            public void onFailure(String s, Throwable throwable) {

            }
        });
    }
}
