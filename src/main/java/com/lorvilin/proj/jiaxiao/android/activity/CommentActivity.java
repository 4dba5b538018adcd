/*
 * Lets a learner rate a coach from one to five stars and optionally write a review, then posts it
 * to the server. onSelfCreate wires the back button, binds the views, preselects three stars and
 * reads the coach's avatar, name and order from the launching intent. Star taps update the shared
 * score field and mark the score as manual. Leaving the screen asks for confirmation if a comment
 * or a manual score exists. sendComment resolves the coach, course and user ids from intent extras
 * with fallbacks, and on a success code returns RESULT_OK and closes.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.OrderCourseModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>功能： 评价教练</p>
 */
public class CommentActivity extends BaseActivity {


    private TextView tvScore;       //分数
    private EditText etComment;     //提交的内容
    private LinearLayout llStars;   //星星列表
    private ImageView ivUserHeadface;   //用户头像
    private TextView tvCoachName;       //教练姓名

    /**
     * Holds the star count last passed to setStar; it is sent as the rating, and is 3 once
     * onSelfCreate has run.
     */
    private int score = 0;  //用户设置的分数

    /**
     * Null when the intent carries no such extra; sendComment reads it only when the coachId or
     * courseId extra is missing or zero.
     */
    private OrderCourseModel orderCourseModel; //订单列表实体

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        // The toolbar back arrow goes through the same confirmation as the system back key, but
        // passes false so a plain finish() is used instead of super.onBackPressed().
        super.setBackEnable(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backConfirm(false);
            }
        });
        super.setTitleStr("评价教练");
        super.setSelfContentView(R.layout.activity_comment);

        initViews();

        // Preselects three stars without setting isManualScore, so an untouched default never
        // triggers the leave-confirmation dialog.
        setStar(3);

        final String imgUrl = getIntent().getStringExtra("coachAvatar");
        BitmapUtil.displayCircleCoach(imgUrl, ivUserHeadface);

        final String coachName = getIntent().getStringExtra("coachName");
        tvCoachName.setText(coachName);

        orderCourseModel = (OrderCourseModel) getIntent().getSerializableExtra("OrderCourseModel");
    }

    private void initViews() {
        llStars = (LinearLayout) findViewById(R.id.ll_stars);
        tvScore = (TextView) findViewById(R.id.tv_score);
        etComment = (EditText) findViewById(R.id.et_comment);
        ivUserHeadface = (ImageView) findViewById(R.id.iv_user_head_face);
        tvCoachName = (TextView) findViewById(R.id.tv_coach_name);
    }

    /**
     * Set by any star tap and never cleared; backConfirm uses it to decide whether leaving needs
     * confirmation when the comment box is blank.
     */
    private boolean isManualScore = false;    //true:用户点击了星星

    /**
     * Star1 to Star5 take a View so they match the signature of a layout onClick handler; each
     * stores its own fixed score.
     */
    public void Star1(View view) {
        setStar(1);
        isManualScore = true;
    }

    public void Star2(View view) {
        setStar(2);
        isManualScore = true;
    }

    public void Star3(View view) {
        setStar(3);
        isManualScore = true;
    }

    public void Star4(View view) {
        setStar(4);
        isManualScore = true;
    }

    public void Star5(View view) {
        setStar(5);
        isManualScore = true;
    }

    /**
     * Walks every child of llStars by index, so non-image children still count toward the index. A
     * child at index i is filled when i <= score: with score 2, image children at indices 0, 1 and
     * 2 get the filled icon and later ones get the outline icon.
     */
    private void setStar(int score) {
        this.score = score;
        for (int i = 0; i < llStars.getChildCount(); i++) {
            if (llStars.getChildAt(i) instanceof ImageView) {
                ImageView ivStar = (ImageView) llStars.getChildAt(i);
                if (i <= score) {
                    ivStar.setImageDrawable(getResources().getDrawable(R.mipmap.icon_star_fill));
                } else {
                    ivStar.setImageDrawable(getResources().getDrawable(R.mipmap.icon_star_stoke));
                }
            }
        }
        // Shows the score as orange HTML text, so 4 becomes 4.0分.
        tvScore.setText(Html.fromHtml("<font color='#ff6600'>" + score + ".0分</font>"));
    }

    //提交用户和内容
    public void CommitComment(View view) {
        sendComment();
    }

    @Override
    public void onBackPressed() {
        backConfirm(true);
    }

    private MyDialog mMyDialog;
    private MyDialog.Builder builder;

    /**
     * Has three outcomes: non-blank comment text shows a dialog, otherwise a manual score shows
     * one with a different message, otherwise the screen closes at once. An earlier dialog that is
     * still showing is dismissed before a new one is built.
     */
    private void backConfirm(boolean isBackPressed) {
        String message;
        if (!TextUtils.isEmpty(etComment.getText().toString().trim())) {
            message = "您已填写了对教练的评价，是否评价?";
            if (mMyDialog != null && mMyDialog.isShowing()) mMyDialog.dismiss();
            builder = new MyDialog.Builder(this);
            mMyDialog = builder.setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("评价", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming submits the review; the screen closes later, and only
                            // from the success callback.
                            mMyDialog.dismiss();
                            sendComment();
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            // Declining leaves without submitting, using the same exit path the
                            // caller asked for.
                            if (isBackPressed) {
                                CommentActivity.super.onBackPressed();
                            } else {
                                finish();
                            }
                        }
                    })
                    .create();
            mMyDialog.show();
        } else if (isManualScore) {
            message = "您对教练评分，是否评价?";
            if (mMyDialog != null && mMyDialog.isShowing()) mMyDialog.dismiss();
            builder = new MyDialog.Builder(this);
            mMyDialog = builder.setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("评价", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            sendComment();
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            if (isBackPressed) {
                                CommentActivity.super.onBackPressed();
                            } else {
                                finish();
                            }
                        }
                    })
                    .create();
            mMyDialog.show();
        } else {
            if (isBackPressed) {
                super.onBackPressed();
            } else {
                finish();
            }
        }
    }

    private void sendComment() {
        // The progress dialog is opened before the ids are resolved and the request is sent.
        CommonUtil.getInstance().showProgressDialog(this, "正在提交评论...");

        Map<Object, Object> params = new HashMap<>();
        // A zero value means the extra was not supplied, since 0 is the default given here; the id
        // then comes from the order model, which must be non-null in that case.
        long coachId = this.getIntent().getLongExtra("coachId", 0);
        if (coachId == 0) {
            coachId = orderCourseModel.getCoachId();
        }

        long courseId = this.getIntent().getLongExtra("courseId", 0);
        if (courseId == 0) {
            courseId = orderCourseModel.getCourseId();
        }

        long userId = this.getIntent().getLongExtra("userId", 0);
        if (userId == 0) {
            // Without a userId extra, the logged-in user is parsed from the JSON stored under
            // UserInfo in preferences.
            String strValue = SharedPreferencesUtil.getString("UserInfo");
            UserModel info = JsonUtil.parseObject(strValue, UserModel.class);
            userId = info.getId();
        }

        params.put("coachId", coachId);
        // content is left out entirely for blank or whitespace-only text, so a rating can be sent
        // on its own.
        if (!etComment.getText().toString().trim().equals("")) {
            params.put("content", etComment.getText().toString().trim());
        }
        params.put("courseId", courseId);
        // rating is whatever setStar last stored, which is 3 unless a star was tapped.
        params.put("rating", score);
        params.put("userId", userId);

        HttpUtil.post(this, params, "addOneComment", "comment", new MyResponseHandler() {

            @Override
            public void onFailure(String statusCode, Throwable e) {
            }

            @Override
            public void onSuccess(String response) {
                BaseModel baseResult = JsonUtil.parseObject(response, BaseModel.class);
                // Only a response code of "1" counts as success; any other code leaves the screen
                // open and shows the server's message so the user can try again.
                if (baseResult.getResponseCode().equals("1")) {
                    ToastUtil.showShort("评价教练成功!");
                    // RESULT_OK lets the launching screen know the review was saved.
                    CommentActivity.this.setResult(RESULT_OK);
                    CommentActivity.this.finish();
                } else {
                    ToastUtil.showShort(baseResult.getResponseMsg());
                }
            }
        });
    }
}
