/*
 * Shows a settings screen with no back action and a fixed title. Its only content is a version
 * line built from the app's version name.
 */
package com.lorvilin.proj.jiaxiao.android.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;

public class SettingFragment extends BaseFragment {
    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setSelfContentView(R.layout.fragment_setting);

        setBackEnable(false);
        setTitleStr("设置");

        initViews();
    }

    private void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        tvVersion.setText("版本号：" + CommonUtil.getInstance().getVersionName() + "\n\nCopyright©2016\n示例公司");
    }
}
