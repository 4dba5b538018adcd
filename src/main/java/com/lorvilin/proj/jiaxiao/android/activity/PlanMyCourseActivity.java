/*
 * Lets a coach check and arrange lessons for the days two and three days ahead: it shows both
 * dates, queries the server about each on every resume, and marks a day as arranged when the reply
 * code is "-1". The two flags those queries set decide whether tapping a day only shows a toast or
 * opens PlanMyCourseDetailActivity with flag 1 or 2 for that day.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.LogonModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PlanMyCourseActivity extends BaseActivity {

    /**
     * Set to true when the query for the first day answers "-1"; nothing in this class sets either
     * flag back to false.
     */
    private boolean isUpload1 = false;
    private boolean isUpload2 = false;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {

        setBackEnable(true);
        setTitleStr("安排我的课程");

        setSelfContentView(R.layout.activity_plan_my_course);

        TextView tvToday = (TextView) findViewById(R.id.tv_today);
        TextView tvTomorrow = (TextView) findViewById(R.id.tv_tomorrow);

        // Offsets of 48 and 72 hours put tv_today two days and tv_tomorrow three days from now; 72
        // * 60 * 60 * 1000 = 259,200,000 still fits in an int before it is added to the long time.
        tvToday.setText(DateUtil.longToString("yyyy-MM-dd", (System.currentTimeMillis() + 48 * 60 * 60 *1000)));
        tvTomorrow.setText(DateUtil.longToString("yyyy-MM-dd", (System.currentTimeMillis() + 72 * 60 * 60 *1000)));
    }

    public void First(View view){
        if (isUpload1){
            ToastUtil.showShort("课程已安排，真棒！");
        } else {
            Intent intent = new Intent(this, PlanMyCourseDetailActivity.class);
            intent.putExtra("flag", 1);
            startActivity(intent);
        }
    }

    public void Second(View view){
        if (isUpload2){
            ToastUtil.showShort("课程已安排，真棒！");
        } else {
            Intent intent = new Intent(this, PlanMyCourseDetailActivity.class);
            intent.putExtra("flag", 2);
            startActivity(intent);
        }
    }

    private void getMyCourse(final boolean isToady){
        CommonUtil.getInstance().showProgressDialog(this, "正在获取排课信息...");

        Map<Object, Object> map = new HashMap<>();
        // Both bounds span the whole chosen day, 00:00:00 to 23:59:59, using the same 2- or 3-day
        // offset as the dates shown in onSelfCreate.
        map.put("beginTime", (DateUtil.longToString("yyyy-MM-dd", (System.currentTimeMillis() + (isToady ? 2 : 3) * 24 * 60 * 60 *1000)) + " 00:00:00"));
        map.put("endTime", (DateUtil.longToString("yyyy-MM-dd", (System.currentTimeMillis() + (isToady ? 2 : 3) * 24 * 60 * 60 *1000)) + " 23:59:59"));
        // The coach id is read from the stored logon JSON on each call.
        map.put("coachId", JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"), LogonModel.class).getId());
        HttpUtil.post(this, map, "coachAreTimetable", "course", new MyResponseHandler("coachAreTimetable", "course") {
            @Override
            public void onSuccess(String response) {
                BaseModel baseModel = JsonUtil.parseObject(response, BaseModel.class);

                if (isToady){
                    // Only "-1" changes anything; any other code leaves the icon and flag as they
                    // were.
                    if (baseModel.getResponseCode().equals("-1")){

                        ImageView ivToday = (ImageView) findViewById(R.id.iv_today);
                        ivToday.setImageDrawable(getResources().getDrawable(R.mipmap.icon_success));

                        isUpload1 = true;
                    }
                } else {
                    if (baseModel.getResponseCode().equals("-1")){

                        ImageView ivTomorrow = (ImageView) findViewById(R.id.iv_tomorrow);
                        ivTomorrow.setImageDrawable(getResources().getDrawable(R.mipmap.icon_success));

                        isUpload2 = true;
                    }
                }
            }

            @Override
            public void onFailure(String error_msg, Throwable throwable) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Querying on every resume updates both marks after returning from the detail screen.
        getMyCourse(true);
        getMyCourse(false);
    }
}
