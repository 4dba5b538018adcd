/*
 * Base screen for every subclass: onCreate installs a shared frame with a status-bar spacer, a
 * title bar and a content container, then hands off to onSelfCreate. Subclasses fill the container
 * through setSelfContentView and adjust the title bar with the protected helpers. Each helper
 * looks views up by id in that frame, so it only works once onCreate has set it. Extra title-bar
 * buttons get generated ids, 100 and up on the right and 1000 and up on the left, and each new
 * button is placed against its neighbour by those ids.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        // 4.4及以上支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With this flag, content is drawn under the status bar; ll_status is then sized to
            // the bar's height so the title bar stays below it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // This must come before setContentView, since Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base);

        // 4.4以下需要手动设置status高度
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Without the translucent flag the system keeps its own bar space, so the spacer
            // collapses to zero height.
            findViewById(R.id.ll_status).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        } else {
            resizeStatusBarHeight();
        }

        // 子activity初始化
        onSelfCreate(savedInstanceState);

        // 友盟推送
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * 重新设置状态栏高度 [4.4及以上支持]
     */
    private void resizeStatusBarHeight(){
        int height = CommonUtil.getInstance().getStatusHeight(this);
        // New params replace any set in XML, so the spacer keeps only full width and this height.
        findViewById(R.id.ll_status).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * 进行子类初始化
     * @param savedInstanceState
     */
    protected abstract void onSelfCreate(Bundle savedInstanceState);

    /**
     * 设置子Activty的View界面
     * @param resourceId
     */
    protected void setSelfContentView(int resourceId){
        RelativeLayout rlContainer = (RelativeLayout)findViewById(R.id.rl_container);
        // attachToRoot true adds the inflated tree as a child of rl_container, with layout params
        // taken from the resource's root.
        getLayoutInflater().inflate(resourceId, rlContainer, true);
    }

    /**
     * 设置子Activty的View界面
     * @param selfContentView
     */
    protected void setSelfContentView(View selfContentView){
        RelativeLayout rlContainer = (RelativeLayout)findViewById(R.id.rl_container);
        // The view keeps the layout params it carries; if it has none, the container's defaults
        // apply.
        rlContainer.addView(selfContentView);
    }

    /**
     * 设置TopBar的高度
     * @param heightPixel        顶部bar的高度
     */
    protected void setTopBarHeight(int heightPixel){
        // The new params carry no RelativeLayout rules, so any positioning rules rl_title had are
        // dropped and only width and height remain.
        findViewById(R.id.rl_title).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixel));
    }

    /**
     * 设置左上角返回按钮
     * @param backEnable        是否显示
     */
    protected void setBackEnable(boolean backEnable){
        RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.rl_title);
        // Hiding is one-way: passing true only attaches a listener and does not make the button
        // visible again.
        if(backEnable == false){
            rlTitle.findViewById(R.id.iv_back).setVisibility(View.GONE);
        }else{
            rlTitle.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 设置左上角返回按钮
     * @param backEnable
     * @param onClickListener
     */
    protected void setBackEnable(boolean backEnable, final View.OnClickListener onClickListener){
        RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.rl_title);
        if(backEnable == false){
            rlTitle.findViewById(R.id.iv_back).setVisibility(View.GONE);
        }else{
            rlTitle.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The given listener is only read at click time, and closing the screen is up
                    // to it.
                    onClickListener.onClick(v);
                }
            });
        }
    }

    /**
     * 在右上角添加按钮
     * @param buttonContext         上下文Context，一般为当前Activty
     * @param buttonText            按钮名
     * @param onClickListeners      按钮点击事件
     */
    protected void addTopRightButton(Context buttonContext, String buttonText[], View.OnClickListener... onClickListeners){
        // A count mismatch shows a toast and adds no buttons at all.
        if(buttonText.length != onClickListeners.length){
            ToastUtil.showShort("设置的按钮数量与点击事件数量不一致！");
        }else{
            RelativeLayout rlStatus = (RelativeLayout)findViewById(R.id.rl_top_bar);
            TextView tvRightButton;
            RelativeLayout.LayoutParams lp;
            // 倒序添加，因为添加是从右向左添加
            for(int i=buttonText.length-1; i >= 0; i--){
                // Going from the last index creates the rightmost button first: with three labels,
                // index 2 gets id 102 and aligns to the parent's right edge, index 1 sits left of
                // 102, and index 0 sits left of 101.
                tvRightButton = new TextView(buttonContext);
                tvRightButton.setText(buttonText[i]);
                tvRightButton.setId(100 + i);                   // 设置id号为从100向后排
                tvRightButton.setTextColor(getResources().getColor(R.color.colorBlack));
                // The one-argument setTextSize reads the value in sp.
                tvRightButton.setTextSize(14);
                tvRightButton.setOnClickListener(onClickListeners[i]);
                // Spacing goes through CommonUtil's dp2px so it scales with density: 8 dp
                // horizontal padding and margin, 4 dp vertical padding.
                tvRightButton.setPadding(CommonUtil.getInstance().dp2px(buttonContext, 8), CommonUtil.getInstance().dp2px(buttonContext, 4),
                        CommonUtil.getInstance().dp2px(buttonContext, 8), CommonUtil.getInstance().dp2px(buttonContext, 4));
                tvRightButton.setBackgroundResource(R.drawable.btn_corner_black_stoke);
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = CommonUtil.getInstance().dp2px(buttonContext, 8);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                int existBTNum = 0;     // 判断有没有已经添加的按钮了
                // Counts children with ids in 100–999, the right-button range; left buttons start
                // at 1000 and are not counted.
                for (int j = 0; j < rlStatus.getChildCount(); j++) {
                    LogUtil.d("第" + j + "个的ID：" + rlStatus.getChildAt(j).getId());
                    if(rlStatus.getChildAt(j).getId() >= 100 && rlStatus.getChildAt(j).getId() < 1000){
                        existBTNum ++;
                    }
                }
                if(existBTNum > 0){                         // 已经有按钮
                    // Anchors to id 100+i+1, the button added in the previous pass; findViewById
                    // returns the first view with that id in rl_top_bar.
                    lp.addRule(RelativeLayout.LEFT_OF, rlStatus.findViewById(100+i+1).getId());
                }else{
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                }
                tvRightButton.setLayoutParams(lp);
                rlStatus.addView(tvRightButton);
            }
        }
    }

    /**
     * 在左上角添加按钮
     * @param buttonContext         上下文Context，一般为当前Activty
     * @param buttonText            按钮名
     * @param onClickListeners      按钮点击事件
     */
    protected void addTopLeftButton(Context buttonContext, String buttonText[], View.OnClickListener... onClickListeners){
        if(buttonText.length != onClickListeners.length){
            ToastUtil.showShort("设置的按钮数量与点击事件数量不一致！");
        }else{
            RelativeLayout rlStatus = (RelativeLayout)findViewById(R.id.rl_top_bar);
            TextView tvLeftButton;
            RelativeLayout.LayoutParams lp;
            // 正序添加，因为添加是从左向右添加
            for(int i=0; i < buttonText.length; i++){
                // Forward order: index 0 gets id 1000 and sits right of the back button, index 1
                // gets 1001 and sits right of 1000, and so on.
                tvLeftButton = new TextView(buttonContext);
                tvLeftButton.setText(buttonText[i]);
                tvLeftButton.setId(1000 + i);                   // 设置id号为从1000向后排
                tvLeftButton.setTextColor(getResources().getColor(R.color.colorBlack));
                tvLeftButton.setTextSize(14);
                tvLeftButton.setOnClickListener(onClickListeners[i]);
                tvLeftButton.setPadding(CommonUtil.getInstance().dp2px(buttonContext, 8), CommonUtil.getInstance().dp2px(buttonContext, 4),
                        CommonUtil.getInstance().dp2px(buttonContext, 8), CommonUtil.getInstance().dp2px(buttonContext, 4));
                tvLeftButton.setBackgroundResource(R.drawable.btn_corner_black_stoke);
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = CommonUtil.getInstance().dp2px(buttonContext, 8);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                int existBTNum = 0;     // 判断有没有已经添加的按钮了
                for (int j = 0; j < rlStatus.getChildCount(); j++) {
                    // Counts ids in 1000–9999; right-button ids lie below 1000 and do not count.
                    if(rlStatus.getChildAt(j).getId() >= 1000 && rlStatus.getChildAt(j).getId() < 10000){
                        existBTNum ++;
                    }
                }
                if(existBTNum > 0){                         // 已经有按钮
                    lp.addRule(RelativeLayout.RIGHT_OF, rlStatus.findViewById(1000+i-1).getId());
                }else{
                    // The first left button is placed right of iv_back, which has to be a child of
                    // rl_top_bar for this lookup and rule to resolve.
                    lp.addRule(RelativeLayout.RIGHT_OF, rlStatus.findViewById(R.id.iv_back).getId());
                }
                tvLeftButton.setLayoutParams(lp);
                rlStatus.addView(tvLeftButton);
            }
        }
    }

    /**
     * 设置顶部标题内容
     * @param titleStr
     */
    protected void setTitleStr(String titleStr){
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        // Replaces any title text, including text set in the layout.
        tvTitle.setText(titleStr);
    }
}
