/*
 * Provides helpers for dialogs, popup windows, pixel sizes, connectivity, phone numbers, installed
 * packages and version info behind one lazily created singleton. The only state is a single
 * progress dialog. showProgressDialog always closes the previous dialog before opening a new one,
 * and dismissProgressDialog closes it and clears the field, so at most one dialog from this class
 * is open at a time. installApk and the version lookups use AppApplication.context instead of a
 * passed Context.
 */
package com.lorvilin.proj.jiaxiao.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.AppApplication;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.ProgressDialog;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 通用工具类（单例）：等待框、成功提示框、弹出窗口、尺寸换算、网络与版本信息、电话等。
 */
public class CommonUtil {

    /**
     * Anchored at both ends, so a number with a prefix such as +86 or with inner spaces fails;
     * isMobileNum removes only leading and trailing whitespace before matching.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The one progress dialog this singleton tracks. It is shared by every screen using
     * CommonUtil, so showing a dialog from one screen closes a dialog another screen opened here.
     */
    private ProgressDialog mProgressDialog;

    private CommonUtil() {
    }

    /**
     * The JVM initializes CommonUtilLoader, and so creates INSTANCE, only on the first call, and
     * class initialization runs once even under concurrent first calls, so no lock is needed.
     */
    public static CommonUtil getInstance() {
        return CommonUtilLoader.INSTANCE;
    }

    private static class CommonUtilLoader {
        private static final CommonUtil INSTANCE = new CommonUtil();
    }

    /**
     * 显示等待框，提示"正在加载..."，可取消
     */
    public void showProgressDialog(Context context) {
        showProgressDialog(context, "正在加载...", true);
    }

    /**
     * 显示等待框，可取消
     * @param context 当前Activity
     * @param msg     提示内容
     */
    public void showProgressDialog(Context context, String msg) {
        showProgressDialog(context, msg, true);
    }

    /**
     * 显示等待框；同一时间只显示一个，之前的会先关闭
     * @param context    当前Activity
     * @param msg        提示内容
     * @param cancelable 返回键能否关闭
     */
    public void showProgressDialog(Context context, String msg, boolean cancelable) {
        // Closing first means the previous dialog is dropped even when this call then returns
        // early for a null or finishing context.
        dismissProgressDialog();
        // A finishing Activity can no longer host a new window, so nothing is shown for it.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        try {
            mProgressDialog = new ProgressDialog(context, R.style.Dialog);
            // A null message is shown as empty text.
            mProgressDialog.setTitle(msg == null ? "" : msg);
            mProgressDialog.setCancelable(cancelable);
            // A touch outside never closes this dialog; only the back key can, and only when
            // cancelable is true.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } catch (Exception e) {
            // 窗口已不可用（如界面已销毁）时不显示
            LogUtil.e("showProgressDialog failed:" + e.getMessage());
            // Clearing the field stops dismissProgressDialog from acting on a dialog that never
            // appeared.
            mProgressDialog = null;
        }
    }

    /**
     * 关闭等待框
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                // 所属界面已销毁时关闭会抛异常，忽略
                LogUtil.e("dismissProgressDialog failed:" + e.getMessage());
            }
            // The field is cleared even when dismiss throws, so a failed dismissal leaves no stale
            // dialog for the next call.
            mProgressDialog = null;
        }
    }

    /**
     * 创建成功提示框（成功图标+提示内容，不显示），由调用者 show() 和 dismiss()
     * @param context 当前Activity
     * @param msg     提示内容
     */
    public MyDialog showSuccessDialog(Context context, String msg) {
        MyDialog dialog = new MyDialog.Builder(context)
                .setIcon(R.mipmap.icon_success)
                .setMessage(msg)
                .create();
        // Unlike the progress dialog, this dialog closes on a tap outside it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 创建从底部弹出的窗口（宽度铺满），由调用者 showAtLocation
     * @param context     当前Activity
     * @param contentView 窗口内容
     */
    public PopupWindow createPopupWindow(Context context, View contentView) {
        // The final true makes the window focusable. Together with the transparent background and
        // setOutsideTouchable, this lets a tap outside or the back key dismiss it.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // The input-method animation makes the window slide in from the bottom edge.
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        return popupWindow;
    }

    /**
     * 创建原样大小的下拉窗口（宽度铺满，高度随内容），由调用者 showAsDropDown 或 showAtLocation
     * @param context     当前Activity
     * @param contentView 窗口内容
     */
    public PopupWindow createPopupWindowOri(Context context, View contentView) {
        // Built like createPopupWindow but with no animation style set, so it uses the default
        // popup animation.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * 创建底部选项窗口：每个选项一行，点击执行对应的事件，由调用者 showAtLocation
     * @param context          当前Activity
     * @param showCancel       是否在最下面显示"取消"
     * @param textColor        选项文字颜色值
     * @param items            选项文字
     * @param onClickListeners 选项点击事件，与选项一一对应
     */
    public PopupWindow createPopupWindowBottom(Context context, boolean showCancel, int textColor, String[] items,
                                               View.OnClickListener... onClickListeners) {
        // A count mismatch only shows a toast, and building continues. For example, with 3 items
        // and 2 listeners the third row has no action; extra listeners beyond the item count are
        // ignored.
        if (items.length != onClickListeners.length) {
            ToastUtil.showShort("设置的按钮数量与点击事件数量不一致！");
        }
        LinearLayout llContent = new LinearLayout(context);
        llContent.setOrientation(LinearLayout.VERTICAL);
        // This grey shows through the 1px gaps between rows and the band above Cancel, so it
        // serves as the separator color.
        llContent.setBackgroundColor(context.getResources().getColor(R.color.grey_background));

        final PopupWindow popupWindow = new PopupWindow(llContent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);

        for (int i = 0; i < items.length; i++) {
            TextView tvItem = createBottomItem(context, items[i], textColor);
            if (i < onClickListeners.length) {
                tvItem.setOnClickListener(onClickListeners[i]);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 选项之间留 1px 缝隙，露出背景色作为分割线
            lp.topMargin = i == 0 ? 0 : 1;
            llContent.addView(tvItem, lp);
        }
        if (showCancel) {
            TextView tvCancel = createBottomItem(context, "取消", textColor);
            // Cancel only dismisses the window and runs no listener supplied by the caller.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // For example, on a density-2.0 screen this gap is (int)(8 × 2 + 0.5) = 16px.
            lp.topMargin = dp2px(context, 8);
            llContent.addView(tvCancel, lp);
        }
        return popupWindow;
    }

    private TextView createBottomItem(Context context, String text, int color) {
        TextView tvItem = new TextView(context);
        tvItem.setText(text);
        tvItem.setTextColor(color);
        tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvItem.setGravity(Gravity.CENTER);
        tvItem.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        // 14dp of padding on every side; at density 3.0 this is (int)(42 + 0.5) = 42px.
        int padding = dp2px(context, 14);
        tvItem.setPadding(padding, padding, padding, padding);
        return tvItem;
    }

    /**
     * dp 转 px（四舍五入）
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds halves up for positive values: 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5px. For negative values the cast truncates toward zero.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取状态栏高度(px)，取不到时返回 0
     */
    public int getStatusHeight(Context context) {
        // Looks up the platform's own status_bar_height dimension by name. getIdentifier returns 0
        // when the dimension is absent, and the check below turns that into a 0 result.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 获取屏幕宽度(px)
     */
    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 判断网络是否连接
     */
    public boolean isConnected(Context context) {
        // A null context or a missing connectivity service both give false instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // There must be an active network and it must be connected; a network that is still
        // connecting counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 判断是否是手机号码（11 位，1 开头，第二位 3-9）
     */
    public boolean isMobileNum(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile.trim()).matches();
    }

    /**
     * 隐藏手机号码中间四位，如 138****5678；不是 11 位时原样返回
     */
    public String handlePhoneNumber(String phone) {
        // Only the length is checked, so null or any length other than 11 comes back unchanged,
        // while an 11-character non-digit string is still masked. For example, 13812345678 becomes
        // 138 + **** + 5678.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 打开拨号界面并填好号码
     */
    public void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 判断某个应用是否已安装
     * @param context     上下文
     * @param packageName 应用包名
     */
    public boolean isAvilible(Context context, String packageName) {
        // A null or empty package name returns false without querying the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only whether this lookup throws NameNotFoundException matters; the returned info is
            // discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装 apk 的 Intent
     */
    public Intent installIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because installApk starts this intent from the application context,
        // not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 打开安装界面安装 apk
     */
    public void installApk(File file) {
        AppApplication.context.startActivity(installIntent(file));
    }

    /**
     * 当前应用的版本名，取不到时返回 ""
     */
    public String getVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        // A missing PackageInfo and a null versionName both give "".
        return packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName;
    }

    /**
     * 当前应用的版本号，取不到时返回 0
     */
    public int getVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            Context context = AppApplication.context;
            // Looks up this app's own package; any exception is logged and turned into null, which
            // the two version getters map to their defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.e("getPackageInfo failed:" + e.getMessage());
            return null;
        }
    }
}
