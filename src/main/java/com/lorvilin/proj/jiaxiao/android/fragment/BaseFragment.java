/*
 * Base fragment that inflates a shared activity_base frame with a status strip, a title bar and a
 * content container, and lets subclasses fill it. onCreateView stores the inflater and root view
 * and calls onSelfCreate, where a subclass sets its layout and title. It then sizes the status
 * strip. All helpers look up views in rootView, so they work only from onSelfCreate onward.
 * Title-bar buttons are TextViews whose ids come from their array index plus 10.
 */
package com.lorvilin.proj.jiaxiao.android.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

public abstract class BaseFragment extends Fragment {

    /**
     * Null until onCreateView runs; every helper dereferences it.
     */
    protected View rootView;
    protected LayoutInflater inflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.activity_base, container, false);
        // Runs subclass setup before the status strip is sized, so any height a subclass gives
        // ll_status is replaced by the step below.
        onSelfCreate(savedInstanceState);
        // Below API 19 the status strip collapses to 0 height. From API 19 on it takes the status
        // bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            rootView.findViewById(R.id.ll_status).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));
        } else {

            resizeStatusBarHeight();
        }
        return rootView;
    }

    /**
     * Any exception while reading the status height or setting params is swallowed, leaving the
     * strip at its layout height.
     */
    private void resizeStatusBarHeight() {
        try {
            int statusBarHeight = CommonUtil.getInstance().getStatusHeight(getActivity());
            rootView.findViewById(R.id.ll_status).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,statusBarHeight));
        } catch (Exception e) {
        }
    }


    /**
     * 将自己的布局文件放进 rl_container
     *
     * @param layoutResID 布局文件layoutResID
     */
    protected void setSelfContentView(int layoutResID) {
        // Inflating with attachToRoot true adds the subclass layout as a child of rl_container.
        RelativeLayout rlContainer = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        inflater.inflate(layoutResID, rlContainer, true);
    }

    /**
     * 设置标题栏高度
     *
     * @param heightPixel 高度(像素)
     */
    protected void setTopBarHeight(int heightPixel) {
        // New LayoutParams carry no rules or margins, so any set on rl_title in XML are dropped.
        rootView.findViewById(R.id.rl_title).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,heightPixel));
    }


    /**
     * 是否显示返回按钮
     *
     * @param isBackEnable
     */
    protected void setBackEnable(boolean isBackEnable) {
        // Passing true changes nothing, so it does not re-show a back button hidden by an earlier
        // false call.
        if (isBackEnable) {
        } else {
            rootView.findViewById(R.id.rl_title).findViewById(R.id.iv_back).setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏所有的标题栏按钮
     */
    protected void hideAllButton() {

        // Every child of the top bar except the title and back button is hidden; showAllButton
        // below reverses this with the same filter.
        RelativeLayout rlStatus = (RelativeLayout) rootView.findViewById(R.id.rl_top_bar);

        for(int i = 0; i < rlStatus.getChildCount() ; i++) {
            if (rlStatus.getChildAt(i).getId()!=R.id.tv_title&&rlStatus.getChildAt(i).getId()!=R.id.iv_back) {
                rlStatus.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示所有的标题栏按钮
     */
    protected void showAllButton() {
        RelativeLayout rlStatus = (RelativeLayout) rootView.findViewById(R.id.rl_top_bar);
        for(int i = 0; i < rlStatus.getChildCount() ; i++) {
            if (rlStatus.getChildAt(i).getId()!=R.id.tv_title&&rlStatus.getChildAt(i).getId()!=R.id.iv_back) {
                rlStatus.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 添加在最右侧添加按钮
     * <p/>
     * list的顺序是从左到右排列
     *
     * @param buttonEvent list.left <--> right
     */
    protected void addTopRightButton(Context context, String[] tx, View.OnClickListener... buttonEvent) {


        // The label and listener counts must match; otherwise a toast is shown and no button is
        // added.
        if (tx.length == buttonEvent.length) {
            RelativeLayout rlStatus = (RelativeLayout) rootView.findViewById(R.id.rl_top_bar);

            // Iterates right to left, so the last label is added first at the right edge and each
            // earlier one is placed to its left. For {"A","B"}, "B" gets id 11, then "A" gets id
            // 10.
            for (int i = tx.length - 1; i >= 0; i--) {
                TextView tv = new TextView(context);
                tv.setText(tx[i]);

                // 已存在相同id的按钮则不再添加
                boolean isExit = false;

                for(int j = 0 ;j < rlStatus.getChildCount();j ++){
                    // Matches by index-based id, not by text, so a second call with different
                    // labels at the same positions adds nothing.
                    if (rlStatus.getChildAt(j).getId() == i + 10){
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    tv.setId(i + 10);
                    tv.setTextColor(getResources().getColor(R.color.colorBlack));
                    tv.setTextSize(14);
                    tv.setOnClickListener(buttonEvent[i]);
                    tv.setPadding(CommonUtil.getInstance().dp2px(context, 8), CommonUtil.getInstance().dp2px(context, 4), CommonUtil.getInstance().dp2px(context, 8), CommonUtil.getInstance().dp2px(context, 4));
                    tv.setBackgroundResource(R.drawable.btn_corner_black_stoke);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.rightMargin = CommonUtil.getInstance().dp2px(context, 8);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    // With more than two children, the button goes left of the most recently added
                    // child; otherwise it aligns to the parent's right, e.g. a bar holding two
                    // children gets its first button on the right edge.
                    if (rlStatus.getChildCount() >2) {
                        lp.addRule(RelativeLayout.LEFT_OF, rlStatus.getChildAt(rlStatus.getChildCount() - 1).getId());
                    } else {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    }
                    tv.setLayoutParams(lp);
                    rlStatus.addView(tv, lp);
                }
            }
        } else {
            ToastUtil.showShort("设置的按钮数量与点击事件数量不一致！");
        }
    }

    /**
     * 设置标题内容
     *
     * @param titleStr
     */
    protected void setTitleStr(String titleStr) {

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText(titleStr);
    }

    /**
     * Called from onCreateView once rootView and inflater are set, before the status strip is
     * sized.
     */
    protected abstract void onSelfCreate(Bundle savedInstanceState);
}
