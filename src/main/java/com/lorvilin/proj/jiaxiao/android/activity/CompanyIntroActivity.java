/*
 * Shows the company introduction screen; its three public handlers each open another screen: the
 * company detail, teacher, or field introduction activity.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvilin.proj.jiaxiao.android.R;

public class CompanyIntroActivity extends BaseActivity {

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        setTitleStr("公司介绍");
        setSelfContentView(R.layout.activity_company_intro);
        initViews();
    }

    private void initViews(){

    }

    /**
     * Each handler ignores the View it receives and starts its activity with an explicit Intent
     * carrying no extras.
     */
    public void GSJJ(View v){
        Intent intent =new Intent(this,CompanyIntroChildActivity.class);
        startActivity(intent);
    }

    public void SZLL(View v){
        Intent intent =new Intent(this,TeachersIntroActivity.class);
        startActivity(intent);
    }
    public void CDJS(View v){
        Intent intent =new Intent(this,FieldIntroActivity.class);
        startActivity(intent);
    }
}
