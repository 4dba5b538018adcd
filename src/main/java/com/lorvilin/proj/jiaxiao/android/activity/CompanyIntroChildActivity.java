/*
 * Shows the company introduction: on creation it sets the back button, title and layout, then
 * posts one request for the company record. A response code of "1" caches the parsed model as JSON
 * under the "CompanyInfo" preference key and fills the screen, and any other code shows the
 * response message as a toast. Filling sets the intro text and appends one full-width image view
 * per image entry, each loaded by the image loader.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CompanyIntroModel;
import com.lorvilin.proj.jiaxiao.android.model.ImageListModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

public class CompanyIntroChildActivity extends BaseActivity {

    /**
     * Set only by a successful response, so setInfo, which reads it, must run after that
     * assignment.
     */
    private CompanyIntroModel companyIntroModel;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        setTitleStr("公司简介");
        setSelfContentView(R.layout.activity_company_intro_child);
        // The request starts only after the content view is set, because the response path looks
        // up views in that layout.
        getIntro();

    }

    /**
     * 获取公司简介
     */
    private void getIntro() {
        CommonUtil.getInstance().showProgressDialog(this,"正在获取公司信息");
        HttpUtil.post(this, "1", "getOneCompany", "company", new MyResponseHandler() {
            @Override
            public void onSuccess(String result) {

                BaseResultModel<CompanyIntroModel> baseResultModel = JsonUtil.parseObjectTypeReference(result, new TypeReference<BaseResultModel<CompanyIntroModel>>() {
                });

                if (baseResultModel.getResponseCode().equals("1")) {
                    companyIntroModel = baseResultModel.getObject();
                    // The model is cached as a JSON string before setInfo runs, so the cache is
                    // written even if filling the views fails.
                    SharedPreferencesUtil.putData("CompanyInfo", JSONObject.toJSONString(companyIntroModel));
                    setInfo();
                } else {
                    ToastUtil.showShort(baseResultModel.getResponseMsg());
                }
            }

            // Nothing is done on failure, so the screen keeps its empty layout.
            @Override
            public void onFailure(String error_msg, Throwable e) {
            }
        });
    }

    /**
     * 设置数据
     */
    private void setInfo() {
        TextView tvIntro = (TextView) findViewById(R.id.tv_intro);
        tvIntro.setText(companyIntroModel.getIntor());


        LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Image views are only ever added, never removed, so each call appends a full set in list
        // order.
        for (ImageListModel imageListModel : companyIntroModel.getImageList()) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin spaces each image 16 dp from the view above it, converted to pixels
            // for the current screen.
            layoutParams.topMargin = CommonUtil.getInstance().dp2px(this, 16);
            imageView.setLayoutParams(layoutParams);
            // Adjusting view bounds together with a wrap_content height lets each image keep its
            // aspect ratio at full width.
            imageView.setAdjustViewBounds(true);
            // The view is placed in the layout first; the image loader then fills it without
            // blocking this loop.
            llContainer.addView(imageView);
            //加载图片
            ImageLoader.getInstance().displayImage(imageListModel.getImgUrl(), imageView);
        }
    }

}
