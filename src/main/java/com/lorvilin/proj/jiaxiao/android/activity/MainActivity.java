/*
 * Runs the app's main tabbed screen, in which home, personal and settings fragments share one
 * container and a bottom tab decides which one shows while the others are hidden. The user type is
 * read from preferences at creation and on every resume. It decides whether the home tab exists at
 * all: coach accounts get no home tab and start on the personal tab. It also decides which screen
 * each launch method opens. The activity also forwards image-crop results to the personal
 * fragment, checks the server for a newer build and downloads it with notification progress, and
 * needs a second back press to exit.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.CitySelectAdapter;
import com.lorvilin.proj.jiaxiao.android.app.AppApplication;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.fragment.HomePageFragment;
import com.lorvilin.proj.jiaxiao.android.fragment.PersonalFragment;
import com.lorvilin.proj.jiaxiao.android.fragment.SettingFragment;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.model.UpdateVersionModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.NotificationHandler;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.hybridsquad.android.library.BitmapUtilCropper;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

public class MainActivity extends BaseActivity implements View.OnClickListener, CropHandler {
    /**
     * Static notification manager, assigned in download and then used by every download callback
     * to post to the same notification id.
     */
    private static NotificationManager mNotificationManager;
    private HomePageFragment mHomePageFragment;

    private PersonalFragment mPersonalFragment;
    private SettingFragment mSettingFragment;

    private TextViewPlus tvpHomePage;
    private TextViewPlus tvpPersonal;
    private TextViewPlus tvpSetting;

    /**
     * Shared open transaction: each block commits it and then begins a new one, so the field
     * always holds an uncommitted transaction. handleTabClicked calls hide/show on it without
     * beginning one, so initFragments and initViews must leave a fresh transaction here.
     */
    private FragmentTransaction fragmentTransaction;


    private RelativeLayout rlFragmentContainer;

    /**
     * Stays -2 until onSelfCreate reads the stored type; it is compared only against the
     * CodeConstant user types.
     */
    private int userType = -2;
    /**
     * Selected tab as 0 home, 1 personal, 2 settings; onResume rebuilds the tab bar only while
     * this is 0 (or a relogin flag is set).
     */
    private int currPageIndex = 0;

    /**
     * -1 means no update download has started yet; otherwise it is both the notification id and
     * the apk file name of the latest download.
     */
    private int progressID = -1;
    /**
     * Last whole percent shown in the download notification, so that only rises trigger a new
     * notify call.
     */
    private int currProgress = 0;


    private MyDialog mMyDialog;
    private NotificationHandler nHandler;
    private Notification notification;
    private NotificationCompat.Builder mBuilder;

    private PopupWindow popupWindow;
    private GridView gridView;
    private CitySelectAdapter citySelectAdapter;
    /**
     * Backing list shared with each new CitySelectAdapter; getListCityData refills it in place.
     */
    private List<String> listCity = new ArrayList<>();

    /**
     * Time in ms of the back press that last showed the exit toast; 0 makes the first press always
     * show it.
     */
    private long firstTime = 0;
    // 用于保存图片
    private Bitmap bitmapHeadFace;
    /**
     * Created in onSelfCreate with this activity and handed to the crop library through
     * getCropParams.
     */
    private CropParams mCropParams;


    /**
     * CropHandler hook through which the crop library reads the parameters built in onSelfCreate.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    public void setmCropParams(CropParams mCropParams) {
        this.mCropParams = mCropParams;
    }

    /**
     * Returns the type as last read in onSelfCreate or onResume, so screens hosted here can branch
     * on it.
     */
    public int getUserType() {
        return userType;
    }

    /**
     * Views are not wired here; the first onResume calls initViews because currPageIndex starts at
     * 0, by which time the fragments already exist.
     */
    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        //裁剪图片
        mCropParams = new CropParams(this);
        setSelfContentView(R.layout.activity_main);
        setTopBarHeight(0);
        // Must be read before initFragments, which adds the home fragment only for student,
        // normal-user and visitor types.
        userType = SharedPreferencesUtil.getInt("userType");
        initFragments();
    }


    /**
     * Resets the tab bar to its default selection for the current userType and shows the matching
     * fragment. Non-coach types get the home tab highlighted, indicator strip child 0 in blue, and
     * home shown while personal and settings are hidden. A coach gets the home tab and strip child
     * 0 removed, currPageIndex set to 1, and the personal tab highlighted. Any other userType
     * value skips both branches and only wires the personal and settings listeners. The settings
     * tab is always reset to unselected.
     */
    private void initViews() {
        LogUtil.e("initViews!");
        // The strip's children line up with the tabs by index (0 home, 1 personal, 2 settings),
        // and the loops below paint only the selected index blue.
        LinearLayout llBottomTabColor = (LinearLayout) findViewById(R.id.ll_bottom_tab_color);
        rlFragmentContainer = (RelativeLayout) findViewById(R.id.rl_fragment_container);
        tvpHomePage = (TextViewPlus) findViewById(R.id.tvp_homepage);
        tvpPersonal = (TextViewPlus) findViewById(R.id.tvp_personal);
        tvpSetting = (TextViewPlus) findViewById(R.id.tvp_setting);
        tvpSetting.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_setting));
        tvpSetting.getPaint().setFakeBoldText(false);
        tvpSetting.setTextColor(getResources().getColor(R.color.grey_text_deep));
        if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER || userType == CodeConstant.VISITOR) {
            tvpHomePage.setVisibility(View.VISIBLE);
            tvpHomePage.getPaint().setFakeBoldText(true);
            tvpHomePage.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_home_pressed));
            tvpHomePage.setTextColor(getResources().getColor(R.color.colorBlack));
            tvpHomePage.setOnClickListener(this);

            for (int i = 0; i < llBottomTabColor.getChildCount(); i++) {
                if (i != 0) {
                    llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.colorBlack));
                } else {
                    llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.blue_checked));
                }
            }

            tvpPersonal.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_personal));
            tvpPersonal.getPaint().setFakeBoldText(false);
            tvpPersonal.setTextColor(getResources().getColor(R.color.grey_text_deep));

            // Home is created here when the activity was created under a coach type and the user
            // has since become a non-coach type, because initFragments never added it in that
            // case.
            if (mHomePageFragment == null) {
                mHomePageFragment = new HomePageFragment();
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.rl_fragment_container, mHomePageFragment, "HomePageFragment");
                fragmentTransaction.commit();
                // A new transaction is begun after the add so the hides below go into an
                // uncommitted one.
                fragmentTransaction = getFragmentManager().beginTransaction();
            }

            fragmentTransaction.hide(mPersonalFragment);
            fragmentTransaction.commit();
            fragmentTransaction = getFragmentManager().beginTransaction();

            fragmentTransaction.hide(mSettingFragment);
            fragmentTransaction.commit();
            fragmentTransaction = getFragmentManager().beginTransaction();

            fragmentTransaction.show(mHomePageFragment);
            fragmentTransaction.commit();
            fragmentTransaction = getFragmentManager().beginTransaction();
            // Makes strip child 0 visible again in case an earlier coach pass had set it to GONE.
            llBottomTabColor.getChildAt(0).setVisibility(View.VISIBLE);
        } else if (userType == CodeConstant.COACH) {
            tvpHomePage.setVisibility(View.GONE);
            llBottomTabColor.getChildAt(0).setVisibility(View.GONE);
        }

        // If home exists because the user was a non-coach at creation, it is hidden and personal
        // shown. Otherwise personal is already visible, because initFragments left it unhidden for
        // a coach.
        if (userType == CodeConstant.COACH) {
            currPageIndex = 1;
            if (mHomePageFragment != null) {
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(mHomePageFragment);
                fragmentTransaction.commit();
                fragmentTransaction = getFragmentManager().beginTransaction();

                fragmentTransaction.show(mPersonalFragment);
                fragmentTransaction.commit();
                fragmentTransaction = getFragmentManager().beginTransaction();

                fragmentTransaction.hide(mSettingFragment);
                fragmentTransaction.commit();
                fragmentTransaction = getFragmentManager().beginTransaction();
            }

            tvpPersonal.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_personal_pressed));
            tvpPersonal.getPaint().setFakeBoldText(true);
            tvpPersonal.setTextColor(getResources().getColor(R.color.colorBlack));

            llBottomTabColor.invalidate();
            for (int i = 0; i < llBottomTabColor.getChildCount(); i++) {
                if (i != 1) {
                    llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.colorBlack));
                } else {
                    llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.blue_checked));
                }
            }
        }

        // Personal and settings get listeners for every type; home gets one only in the non-coach
        // branch, where its fragment is guaranteed to exist.
        tvpPersonal.setOnClickListener(this);
        tvpSetting.setOnClickListener(this);
    }

    /**
     * Adds the fragments to rl_fragment_container, each add in its own committed transaction. Home
     * is added only for student, normal-user and visitor types, while personal and settings are
     * always added. Personal is then hidden for non-coach types, and settings is always hidden.
     * The net result is that a non-coach sees home and a coach sees personal.
     */
    private void initFragments() {
        LogUtil.e("initFragment!");
        if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER || userType == CodeConstant.VISITOR) {
            mHomePageFragment = new HomePageFragment();
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.rl_fragment_container, mHomePageFragment, "HomePageFragment");
            fragmentTransaction.commit();
        }

        mPersonalFragment = new PersonalFragment();
        mSettingFragment = new SettingFragment();

        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.rl_fragment_container, mPersonalFragment, "PersonalFragment");
        fragmentTransaction.commit();
        fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.add(R.id.rl_fragment_container, mSettingFragment, "SettingFragment");
        fragmentTransaction.commit();
        fragmentTransaction = getFragmentManager().beginTransaction();

        if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER || userType == CodeConstant.VISITOR) {
            fragmentTransaction.hide(mPersonalFragment);
            fragmentTransaction.commit();
            fragmentTransaction = getFragmentManager().beginTransaction();
        }

        fragmentTransaction.hide(mSettingFragment);
        fragmentTransaction.commit();
        // Leaves an open transaction in the field for the first hide/show call made by initViews
        // or handleTabClicked.
        fragmentTransaction = getFragmentManager().beginTransaction();
    }


    /**
     * All three tab views use this activity as their click listener.
     */
    @Override
    public void onClick(View v) {
        handleTabClicked(v);
    }

    /**
     * For the clicked tab, sets currPageIndex, restyles the three labels and recolours the strip
     * by index, then shows the chosen fragment and hides the rest through the shared open
     * transaction.
     */
    private void handleTabClicked(View v) {
        LinearLayout llBottomTabColor = (LinearLayout) findViewById(R.id.ll_bottom_tab_color);
        switch (v.getId()) {
            // This case runs only from the home tab, whose listener is set only after
            // mHomePageFragment is known to exist.
            case R.id.tvp_homepage:
                currPageIndex = 0;

                tvpHomePage.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_home_pressed));
                tvpHomePage.getPaint().setFakeBoldText(true);
                tvpHomePage.setTextColor(getResources().getColor(R.color.colorBlack));

                tvpPersonal.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_personal));
                tvpPersonal.getPaint().setFakeBoldText(false);
                tvpPersonal.setTextColor(getResources().getColor(R.color.grey_text_deep));

                tvpSetting.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_setting));
                tvpSetting.getPaint().setFakeBoldText(false);
                tvpSetting.setTextColor(getResources().getColor(R.color.grey_text_deep));

                for (int i = 0; i < llBottomTabColor.getChildCount(); i++) {
                    if (i != 0) {
                        llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.colorBlack));
                    } else {
                        llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.blue_checked));
                    }
                }


                fragmentTransaction.hide(mPersonalFragment);
                fragmentTransaction.commit();
                fragmentTransaction = getFragmentManager().beginTransaction();

                fragmentTransaction.hide(mSettingFragment);
                fragmentTransaction.commit();
                fragmentTransaction = getFragmentManager().beginTransaction();

                fragmentTransaction.show(mHomePageFragment);
                fragmentTransaction.commit();
                fragmentTransaction = getFragmentManager().beginTransaction();
                break;
            case R.id.tvp_personal:
                // A visitor is not switched to personal; a login prompt appears instead.
                // currPageIndex goes to 0, so when the user comes back from login, onResume
                // rebuilds the tabs under the newly stored user type.
                if (userType == CodeConstant.VISITOR) {
                    currPageIndex = 0;
                    // 不是登录用户，点击时，提示登录
                    if (mMyDialog != null && mMyDialog.isShowing()) {
                        mMyDialog.dismiss();
                    }
                    mMyDialog = new MyDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("该功能需要登录，是否现在去登录?")
                            .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                }
                            }).create();
                    mMyDialog.show();

                } else {
                    currPageIndex = 1;
                    // The home tab is only restyled for types that have it; for a coach it is
                    // GONE.
                    if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER || userType == CodeConstant.VISITOR) {
                        // 非教练时取消主页按钮的选中状态
                        tvpHomePage.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_home));
                        tvpHomePage.getPaint().setFakeBoldText(false);
                        tvpHomePage.setTextColor(getResources().getColor(R.color.grey_text_deep));
                    }

                    tvpPersonal.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_personal_pressed));
                    tvpPersonal.getPaint().setFakeBoldText(true);
                    tvpPersonal.setTextColor(getResources().getColor(R.color.colorBlack));


                    tvpSetting.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_setting));
                    tvpSetting.getPaint().setFakeBoldText(false);
                    tvpSetting.setTextColor(getResources().getColor(R.color.grey_text_deep));

                    for (int i = 0; i < llBottomTabColor.getChildCount(); i++) {
                        if (i != 1) {
                            llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.colorBlack));
                        } else {
                            llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.blue_checked));
                        }
                    }

                    // Personal is shown and settings hidden for every type; home is hidden only
                    // where it was added.
                    fragmentTransaction.show(mPersonalFragment);
                    fragmentTransaction.commit();
                    fragmentTransaction = getFragmentManager().beginTransaction();

                    fragmentTransaction.hide(mSettingFragment);
                    fragmentTransaction.commit();
                    fragmentTransaction = getFragmentManager().beginTransaction();

                    if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER || userType == CodeConstant.VISITOR) {
                        fragmentTransaction.hide(mHomePageFragment);
                        fragmentTransaction.commit();
                        fragmentTransaction = getFragmentManager().beginTransaction();
                    }
                }
                break;
            case R.id.tvp_setting:
                // Mirrors the personal case with index 2; settings is open to every type,
                // including a visitor.
                currPageIndex = 2;
                if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER || userType == CodeConstant.VISITOR) {
                    // 非教练时取消主页按钮的选中状态
                    tvpHomePage.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_home));
                    tvpHomePage.getPaint().setFakeBoldText(false);
                    tvpHomePage.setTextColor(getResources().getColor(R.color.grey_text_deep));
                }

                tvpPersonal.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_personal));
                tvpPersonal.getPaint().setFakeBoldText(false);
                tvpPersonal.setTextColor(getResources().getColor(R.color.grey_text_deep));

                tvpSetting.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_setting_pressed));
                tvpSetting.getPaint().setFakeBoldText(true);
                tvpSetting.setTextColor(getResources().getColor(R.color.colorBlack));

                for (int i = 0; i < llBottomTabColor.getChildCount(); i++) {
                    if (i != 2) {
                        llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.colorBlack));
                    } else {
                        llBottomTabColor.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.blue_checked));
                    }
                }

                fragmentTransaction.hide(mPersonalFragment);
                fragmentTransaction.commit();
                fragmentTransaction = getFragmentManager().beginTransaction();

                fragmentTransaction.show(mSettingFragment);
                fragmentTransaction.commit();
                fragmentTransaction = getFragmentManager().beginTransaction();


                if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER || userType == CodeConstant.VISITOR) {
                    fragmentTransaction.hide(mHomePageFragment);
                    fragmentTransaction.commit();
                    fragmentTransaction = getFragmentManager().beginTransaction();
                }

                break;
        }
    }

    /**
     * Takes a View so it fits the onClick-handler signature; the same pattern holds for the other
     * goTo methods below.
     */
    public void goToBespokeActivity(View view) {
        Intent intent = new Intent(this, BespokeActivity.class);
        startActivity(intent);
    }

    /**
     * A student opens the exam screen, a normal user gets a students-only toast, and a visitor
     * gets a login prompt. A coach or any unset value gets no response.
     */
    public void goToOrderExamActivity(View view) {
        //只有用户类型为0，才可报名考试
        if (userType == CodeConstant.STUDENT) {
            Intent intent = new Intent(this, OrderExamActivity.class);
            startActivity(intent);
        } else if (userType == CodeConstant.NORMAL_USER) {
            ToastUtil.showShort(getString(R.string.student_use_only));
        } else if (userType == CodeConstant.VISITOR) {
            if (mMyDialog != null && mMyDialog.isShowing()) {
                mMyDialog.dismiss();
            }
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("该功能需要学员账号登录,是否现在去登录?")
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).create();
            mMyDialog.show();
        }
    }


    /**
     * Every type except a student, including coach and unset types, is sent to the free-experience
     * screen.
     */
    public void GoToFreeExperienceActivity(View view) {
        //只有用户类型不为0，才可免费体验
        if (userType == CodeConstant.STUDENT) {
            ToastUtil.showShort("学员不能使用该功能!");
        } else {
            Intent intent = new Intent(this, FreeExperienceActivity.class);
            startActivity(intent);
        }
    }

    public void goToCarServiceActivity(View view) {
        Intent intent = new Intent(this, CarServiceActivity.class);
        startActivity(intent);
    }

    /**
     * Sign-up is refused only for students, who are already enrolled; every other type proceeds.
     */
    public void goToLearDriveActivity(View view) {
        if (userType == CodeConstant.STUDENT) {
            ToastUtil.showShort("您已经是学员了，不能再报名了哦~");
        } else {
            Intent intent = new Intent(this, LearnDriveActivity.class);
            startActivity(intent);
        }
    }

    public void goToCustomerActivity(View view) {
        Intent intent = new Intent(this, CustomerServiceActivity.class);
        startActivity(intent);
    }

    public void goToCompanyIntroActivity(View view) {
        Intent intent = new Intent(this, CompanyIntroActivity.class);
        startActivity(intent);
    }

    /**
     * Decodes the cropped image from the uri and passes it to the personal fragment, which
     * initFragments creates for every user type. The bitmap is also kept in bitmapHeadFace.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        LogUtil.d("Crop Uri in path: " + uri.getPath());
        bitmapHeadFace = BitmapUtilCropper.decodeUriAsBitmap(this, uri);
        /* 加载显示裁剪图 */
        mPersonalFragment.setImageBitmap(bitmapHeadFace);
    }

    /**
     * Handles the compressed result exactly like a crop result.
     */
    @Override
    public void onCompressed(Uri uri) {
        LogUtil.d("Crop Uri in path: " + uri.getPath());
        bitmapHeadFace = BitmapUtilCropper.decodeUriAsBitmap(this, uri);
        /* 加载显示裁剪图 */
        mPersonalFragment.setImageBitmap(bitmapHeadFace);
    }

    @Override
    public void onCancel() {
        //取消
        ToastUtil.showShort("已取消");
    }

    /**
     * The library's message is not shown; the user sees only a generic failure toast.
     */
    @Override
    public void onFailed(String message) {
        ToastUtil.showShort("选择失败！");
    }

    /**
     * The crop library starts its picker or cropper through this activity, so the result returns
     * to onActivityResult with the same requestCode.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        // Clears the crop library's cache directory before the activity is torn down.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(resultCode + "-------------");
        // Passes every result, along with this handler, to CropHelper so crop outcomes reach the
        // CropHandler callbacks above.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    /**
     * Each type opens its own history screen; the coach screen also gets isNormalStart=true. A
     * visitor or unset type gets only a toast.
     */
    public void goToOrderHistoryActivity(View view) {
        if (userType == CodeConstant.STUDENT) {
            Intent intent = new Intent(this, OrderHistoryActivity.class);
            startActivity(intent);
        } else if (userType == CodeConstant.COACH) {
            Intent intent = new Intent(this, CoachOrderHistoryActivity.class);
            intent.putExtra("isNormalStart", true);
            startActivity(intent);
        } else if (userType == CodeConstant.NORMAL_USER) {
            Intent intent = new Intent(this, CopyOrderHistoryActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showShort("未设置哦");
        }
    }

    /**
     * Students and normal users open the personal info screen, a coach opens the coach message
     * screen with isNormalStart=true, and others get a toast.
     */
    public void goToPersonalInfoActivity(View view) {
        if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER) {
            Intent intent = new Intent(this, PersonalInfoActivity.class);
            startActivity(intent);
        } else if (userType == CodeConstant.COACH) {
            Intent intent = new Intent(this, CoachMsgActivity.class);
            intent.putExtra("isNormalStart", true);
            startActivity(intent);
        } else {
            ToastUtil.showShort("也未设置哦");
        }
    }

    public void goToPersonalOrdersDetailActivity(View view) {
        Intent intent = new Intent(this, PersonalOrdersDetailActivity.class);
        startActivity(intent);
    }

    public void goToAboutUsActivity(View view) {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    public void checkNewVersion(View view) {
        checkUpDate();
    }

    /**
     * Posts a getOneVersion request and parses the reply as BaseResultModel<UpdateVersionModel>.
     * Response code "1" means success, and any other code shows the server's message. The update
     * dialog appears only when androidNewVersion is non-empty, is greater than the installed
     * version code, and the device SDK is at least androidMinVersion (empty counts as 0). Example:
     * new "12", installed 11, min "19", device SDK 21 gives the dialog; device SDK 18 gives the
     * up-to-date toast. A network failure produces no feedback.
     */
    private void checkUpDate() {
        HttpUtil.post(this, "", "getOneVersion", "version", new MyResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseResultModel<UpdateVersionModel> baseResultModel = JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseResultModel<UpdateVersionModel>>() {
                });
                if (baseResultModel.getResponseCode().equals("1")) {
                    final UpdateVersionModel updateVersionModel = baseResultModel.getObject();
                    if (!TextUtils.isEmpty(updateVersionModel.getAndroidNewVersion()) && Integer.parseInt(updateVersionModel.getAndroidNewVersion()) > CommonUtil.getInstance().getVersionCode() &&
                            Build.VERSION.SDK_INT >= (TextUtils.isEmpty(updateVersionModel.getAndroidMinVersion()) ? 0 : Integer.parseInt(updateVersionModel.getAndroidMinVersion()))) {
                        if (mMyDialog != null && mMyDialog.isShowing()) {
                            mMyDialog.dismiss();
                        }
                        MyDialog.Builder builder = new MyDialog.Builder(MainActivity.this);

                        mMyDialog = builder.setTitle("版本更新")
                                .setMessage("检测到有新版，是否更新?")
                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mMyDialog.dismiss();
                                        // The builder is created before download because every
                                        // download callback posts through mBuilder.
                                        mBuilder = new NotificationCompat.Builder(MainActivity.this);
                                        download(updateVersionModel);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mMyDialog.dismiss();
                                    }
                                }).create();
                        mMyDialog.show();
                    } else {
                        ToastUtil.showShort("已是最新版！");
                    }
                } else {
                    ToastUtil.showShort(baseResultModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String response, Throwable throwable) {
            }
        });
    }

    /**
     * Cancels the previous download's notification, if there is one, before choosing a new id, so
     * only one update notification stays visible.
     */
    private void download(UpdateVersionModel updateVersionModel) {
        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        //让之前存在的通知取消显示
        if (progressID != -1) {
            mNotificationManager.cancel(progressID);
        }
        // nextInt(100000) gives 0–99999; an id of 4821, for example, writes to 4821.apk in
        // AppApplication.updateDir, so each attempt uses a new file.
        progressID = new Random().nextInt(100000);
        // 文件名
        File file = new File(AppApplication.updateDir, progressID + ".apk");

        HttpUtil.download(updateVersionModel.getAndroidNewVersionUrl(), new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        currProgress = 0;
                        mNotificationManager.notify(progressID, mBuilder.setSmallIcon(R.mipmap.ic_launcher).build());
                        ToastUtil.showShort("开始下载，完成后将自动安装！");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        mBuilder.setContentText("下载失败!" + throwable.getMessage()).setContentTitle("新版本更新").setTicker("下载失败").setSmallIcon(R.mipmap.ic_launcher).setUsesChronometer(false);
                        mNotificationManager.notify(progressID, mBuilder.build());
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        mBuilder.setContentText("下载完成,点击安装!").setContentTitle("新版本更新").setTicker("下载完成,将自动弹出安装！")
                                .setSmallIcon(R.mipmap.ic_launcher).setUsesChronometer(false);
                        Intent intent = CommonUtil.getInstance().installIntent(file);
                        PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0,
                                intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                        Notification notification = mBuilder.build();
                        notification.contentIntent = pendingIntent;
                        mNotificationManager.notify(progressID, notification);
                        CommonUtil.getInstance().installApk(file);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        LogUtil.e("bytesWritten=" + bytesWritten + ",totalSize=" + totalSize + ",percent=" + bytesWritten / (float) totalSize * 100);
                        if ((int) (bytesWritten / (float) totalSize * 100) > currProgress) {
                            currProgress = (int) (bytesWritten / (float) totalSize * 100);
                            LogUtil.d("当前下载：" + currProgress + "%！");
                            mBuilder.setContentTitle("新版本更新").setContentText("下载中...").setProgress(100, currProgress, false).setSmallIcon(R.mipmap.ic_launcher).setContentInfo(currProgress + " %");
                            mNotificationManager.notify(progressID, mBuilder.build());
                        }
                    }
                }
        );
    }

    public void goToFeedbackActivity(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void goToCommentForMeActivity(View view) {
        Intent intent = new Intent(this, CoachCommentListActivity.class);
        startActivity(intent);
    }

    public void goToBankActivity(View view) {
        Intent intent = new Intent(this, BindBankCardActivity.class);
        startActivity(intent);

    }

    /**
     * Only a coach is taken to the withdrawal screen; any other type gets no response.
     */
    public void goToMoneyActivity(View view) {
        if (userType == CodeConstant.COACH) {
            Intent intent = new Intent(this, GetMoneyActivity.class);
            startActivity(intent);
        }
    }

    public void goToOrderDescActivity(View view) {
        Intent intent = new Intent(this, OrderDescActivity.class);
        startActivity(intent);
    }

    public void goToMoneyDescActivity(View view) {
        Intent intent = new Intent(this, MoneyDescActivity.class);
        startActivity(intent);
    }

    /**
     * Only a coach reaches the modify screen; every other type returns with no effect.
     */
    public void goToCoachInfoModifyActivity(View view) {
        if (userType == CodeConstant.COACH) {
            Intent intent = new Intent(this, CoachInfoModifyActivity.class);
            startActivity(intent);
        } else if (userType != CodeConstant.NORMAL_USER && userType == CodeConstant.STUDENT) {
        }
    }

    /**
     * Only normal users and students open the profile editor; coaches and visitors get no
     * response.
     */
    public void goToUserModifyCenter(View view) {
        if (userType == CodeConstant.NORMAL_USER || userType == CodeConstant.STUDENT) {
            Intent intent = new Intent(this, UserInfoModifyActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Closes any open popup, then builds a new one with a city grid anchored below
     * ll_home_top_bar. Tapping any city only shows a coming-soon toast and closes the popup; no
     * selection is stored. The list is filled after the popup is shown, and notifyDataSetChanged
     * then refreshes the grid.
     */
    public void selectArea(View view) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        View contentView = getLayoutInflater().inflate(R.layout.layout_city_select, null);
        gridView = (GridView) contentView.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ToastUtil.showShort("该城市即将开放,敬请期待！");
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

        });

        // A new adapter is bound to the shared listCity on each call, so getListCityData's refill
        // reaches this grid.
        citySelectAdapter = new CitySelectAdapter(this, listCity);
        gridView.setAdapter(citySelectAdapter);

        popupWindow = CommonUtil.getInstance().createPopupWindowOri(this, contentView);
        popupWindow.showAsDropDown(getWindow().getDecorView().getRootView().findViewById(R.id.ll_home_top_bar), 0, 0);
        getListCityData();
    }

    /**
     * Clears the list before adding the 14 fixed names, so opening the popup repeatedly does not
     * duplicate entries.
     */
    private void getListCityData() {
        listCity.clear();
        listCity.add("重庆");
        listCity.add("上海");
        listCity.add("深圳");
        listCity.add("北京");
        listCity.add("天津");
        listCity.add("成都");
        listCity.add("呼和浩特");
        listCity.add("杭州");
        listCity.add("宁波");
        listCity.add("长沙");
        listCity.add("三亚");
        listCity.add("海口");
        listCity.add("福州");
        listCity.add("绵阳");
        citySelectAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the same booking screen as goToBespokeActivity, with isCopy=true added.
     */
    public void goToBespokeCopyActivity(View view) {
        Intent intent = new Intent(this, BespokeActivity.class);
        intent.putExtra("isCopy", true);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("开始时间" + DateUtil.longToString("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        // Re-read on each resume because logging in or out elsewhere can change the stored type.
        userType = SharedPreferencesUtil.getInt("userType");
        // The first resume always rebuilds because currPageIndex starts at 0. A coach's rebuild
        // sets the index to 1, so later resumes on a sub-tab keep their state unless isRelogin is
        // set. The flag is cleared first so it triggers only one rebuild.
        if (currPageIndex == 0 || SharedPreferencesUtil.getBoolean("isRelogin")) {
            SharedPreferencesUtil.putData("isRelogin", false);
            initViews();
        }
        LogUtil.d("结束时间" + DateUtil.longToString("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
    }

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 1000) {                                         //如果两次按键时间间隔大于1秒，则不退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;//更新firstTime
        } else {
            super.onBackPressed();
        }
    }


}
