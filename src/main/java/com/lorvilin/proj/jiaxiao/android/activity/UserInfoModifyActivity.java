/*
 * Lets a student or normal user change their avatar and log out. To change the avatar, a bottom
 * popup offers camera or gallery, and the crop library builds the intent for the choice. The
 * result returns through onActivityResult to CropHelper, which calls back into onPhotoCropped or
 * onCompressed. That callback uploads the cropped file, posts the returned object URL to update
 * the user record, then shows it and saves it in the cached UserInfo JSON. Logout reads the cached
 * Logon record, notifies the server when one exists, backdates its last login time, sets relogin
 * flags and opens the login screen. mCropParams and mUri carry state between the crop callbacks
 * and the upload.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.LogonModel;
import com.lorvilin.proj.jiaxiao.android.model.UploadModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.hybridsquad.android.library.BitmapUtilCropper;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * 基本资料
 */
public class UserInfoModifyActivity extends BaseActivity implements View.OnClickListener,
        CropHandler {

    /**
     * Shows the avatar as a circle, both at start from the cache and after a successful update.
     */
    private ImageView ivUserHeadFace;

    /**
     * Kept so an earlier popup can be dismissed before a new one is built, leaving at most one on
     * screen.
     */
    private PopupWindow popupWindow;
    private MyDialog mMyDialog;
    /**
     * Bitmap decoded from the latest cropped uri in the crop callbacks.
     */
    private Bitmap bitmapHeadFace;
    /**
     * Uri of the latest crop result; uploadUserHeadFace reads its path, so it must be set before
     * that call.
     */
    private Uri mUri;

    private int userType;

    /**
     * Shared with the crop library through getCropParams. It is created only for allowed user
     * types, so onClick and the crop callbacks depend on the gate in onSelfCreate having passed.
     */
    private CropParams mCropParams;

    private Bitmap bitmap1, bitmap2, bitmap3;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    /**
     * Only STUDENT or NORMAL_USER get the layout and views; any other type gets a toast and the
     * activity finishes without binding views.
     */
    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        if (SharedPreferencesUtil.getInt("userType") == CodeConstant.STUDENT || SharedPreferencesUtil.getInt("userType") == CodeConstant.NORMAL_USER) {
            mCropParams = new CropParams(this);
            setBackEnable(true);
            setTitleStr("基本信息");
            setSelfContentView(R.layout.activity_user_modify);
            initViews();
        } else {
            ToastUtil.showShort("当前页面只有学员或普通用户能进来!");
            finish();
        }
    }

    /**
     * The avatar comes from the cached UserInfo JSON; when that cache is empty the image view
     * keeps whatever the layout gives it.
     */
    private void initViews() {
        ivUserHeadFace = (ImageView) findViewById(R.id.iv_user_head_face);
        userType = SharedPreferencesUtil.getInt("userType");
        if (userType == CodeConstant.NORMAL_USER || userType == CodeConstant.STUDENT) {
            String userInfoStr = SharedPreferencesUtil.getString("UserInfo");
            if (!TextUtils.isEmpty(userInfoStr)) {
                UserModel userModel = JsonUtil.parseObject(userInfoStr, UserModel.class);
                BitmapUtil.displayCircleStudent(userModel.getAvatar(), ivUserHeadFace);
            }
        }
    }

    /**
     * 修改头像
     */
    public void modifyUserHeadFace(View v) {
        // A fresh popup view is inflated on each call, so the click listeners below attach to the
        // views that are actually shown.
        View view = getLayoutInflater().inflate(R.layout.layout_image_seletor, null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = CommonUtil.getInstance().createPopupWindow(this, view);
        // Anchored to the decor view at the bottom with zero offsets, so it appears over the whole
        // window.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View camera = view.findViewById(R.id.tvp_camera);
        View picture = view.findViewById(R.id.tvp_picture);
        // Both options route to this activity's onClick, which tells them apart by view id.
        camera.setOnClickListener(this);
        picture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss the popup, enable cropping with compression off so onPhotoCropped
        // does the upload, and clear the cached crop file at the params uri so an old crop is not
        // picked up.
        switch (v.getId()) {
            case R.id.tvp_camera:
                //拍照
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                mCropParams.enable = true;
                mCropParams.compress = false;
                CropHelper.clearCachedCropFile(mCropParams.uri);
                Intent intent = CropHelper.buildCameraIntent(mCropParams);
                startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                break;
            case R.id.tvp_picture:
                //从相册中获取
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Square ratio and 400x400 output are set only in the gallery branch; a later
                // camera request keeps whatever values mCropParams already holds.
                mCropParams.aspectX = 1;
                mCropParams.aspectY = 1;
                mCropParams.outputX = 400;
                mCropParams.outputY = 400;
                mCropParams.enable = true;
                mCropParams.compress = false;
                CropHelper.clearCachedCropFile(mCropParams.uri);
                Intent intent2 = CropHelper.buildGalleryIntent(mCropParams);
                startActivityForResult(intent2, CropHelper.REQUEST_GALLERY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to CropHelper, which matches the request code and reports through
        // the CropHandler methods of this class.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(resultCode + "-------------");
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Removes the crop library's cached files when the screen closes, before the base class
        // teardown.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    /**
     * The library reads the same object that onClick changes, so settings made there apply to the
     * next crop.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Uploads only when compress is false, as onClick always sets it; with compress true the
     * upload happens only in onCompressed.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        if (!mCropParams.compress) {
            mUri = uri;
            bitmapHeadFace = BitmapUtilCropper.decodeUriAsBitmap(this, mUri);
            uploadUserHeadFace();
        }
    }

    /**
     * Same decode and upload as onPhotoCropped, without checking the compress flag.
     */
    @Override
    public void onCompressed(Uri uri) {
        mUri = uri;
        bitmapHeadFace = BitmapUtilCropper.decodeUriAsBitmap(this, mUri);
        uploadUserHeadFace();
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "已取消!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailed(String message) {
        Toast.makeText(this, "裁剪失败: " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Lets the crop library start its follow-up intents from this activity, so their results also
     * come back through onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * 退出登录
     */
    public void logout(View view) {
        // Any earlier dialog is closed first. The positive button dismisses and runs the private
        // logout(); the negative button only dismisses.
        if (mMyDialog != null && mMyDialog.isShowing()) {
            mMyDialog.dismiss();
        }
        mMyDialog = new MyDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否确认退出?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                        logout();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                    }
                })
                .create();
        mMyDialog.show();
    }

    /**
     * 退出
     */
    private void logout() {
        // With no cached Logon record, or one that parses to null, the user goes straight to login
        // without a server call; otherwise a progress dialog is shown and the server is told.
        String logonStr = SharedPreferencesUtil.getString("Logon");
        LogonModel logonModel = null;
        if (!TextUtils.isEmpty(logonStr)) {
            logonModel = JsonUtil.parseObject(logonStr, LogonModel.class);
        }
        if (logonModel == null) {
            Intent intent = new Intent(UserInfoModifyActivity.this, LoginActivity.class);
            // The relogin flag and a userType of -2 are written before the login screen starts,
            // the same values the server path writes.
            SharedPreferencesUtil.putData("isRelogin", true);
            SharedPreferencesUtil.putData("userType", -2);
            startActivity(intent);
            finish();
        } else {
            CommonUtil.getInstance().showProgressDialog(UserInfoModifyActivity.this, "正在安全退出中……");
            // Final copy so the anonymous handler below can update and save the record.
            final LogonModel finalLogonModel = logonModel;
            // Sends the user id as a string with the userLogout action of the user module.
            HttpUtil.post(UserInfoModifyActivity.this, String.valueOf(logonModel.getId()), "userLogout", "user", new MyResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    BaseModel baseModel = JsonUtil.parseObject(response, BaseModel.class);
                    if (baseModel.getResponseCode().equals("1")) {
                    }
                    // Success and failure run the same steps, so logout finishes whatever the
                    // server replies. Last login time becomes now minus a fixed 1382400000 ms,
                    // e.g. 2000000000000 becomes 1998617600000, and the record is saved back as
                    // JSON.
                    finalLogonModel.setLastLoginTime(System.currentTimeMillis() - 1382400000L);
                    SharedPreferencesUtil.putData("Logon", JSONObject.toJSONString(finalLogonModel));
                    Intent intent = new Intent(UserInfoModifyActivity.this, LoginActivity.class);
                    SharedPreferencesUtil.putData("isRelogin", true);
                    SharedPreferencesUtil.putData("userType", -2);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(String response, Throwable throwable) {
                    // Same steps as onSuccess, so a network error still logs the user out locally.
                    finalLogonModel.setLastLoginTime(System.currentTimeMillis() - 1382400000L);
                    SharedPreferencesUtil.putData("Logon", JSONObject.toJSONString(finalLogonModel));
                    Intent intent = new Intent(UserInfoModifyActivity.this, LoginActivity.class);
                    SharedPreferencesUtil.putData("isRelogin", true);
                    SharedPreferencesUtil.putData("userType", -2);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * 上传用户头像
     */
    private void uploadUserHeadFace() {
        // The progress dialog opened here is closed on each failure path of the two requests
        // below.
        CommonUtil.getInstance().showProgressDialog(this, "正在上传头像...");
        RequestParams requestParams = new RequestParams();
        // Uses the cropped URI's path as a local file path. If the file is missing, put throws
        // FileNotFoundException, the wait dialog is closed and a toast is shown.
        File file = new File(mUri.getPath());
        try {
            requestParams.put("fileInput", file);
            // Multipart upload of the cropped file under the fileInput field.
            HttpUtil.upload(UserInfoModifyActivity.this, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    // Decodes the body with the client's default charset; a leading byte order
                    // mark is stripped by getResponseString.
                    String resultStr = getResponseString(responseBytes, AsyncHttpResponseHandler.DEFAULT_CHARSET);
                    LogUtil.e("返回结果：" + resultStr);
                    UploadModel uploadModel = JsonUtil.parseObject(resultStr, UploadModel.class);
                    // Code 1 moves on to the record update with the dialog still open; any other
                    // code closes it and shows the server's message.
                    if (uploadModel.getResponseCode() == 1) {
                        modifyUserHeadFacePost(uploadModel.getObjectURL());
                    } else {
                        CommonUtil.getInstance().dismissProgressDialog();
                        ToastUtil.showShort(uploadModel.getResponseMsg());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                    // A failed upload only closes the progress dialog.
                    CommonUtil.getInstance().dismissProgressDialog();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CommonUtil.getInstance().dismissProgressDialog();
            ToastUtil.showShort("未找到图片...");
        }
    }

    public String getResponseString(byte[] stringBytes, String charset) {
        try {
            String toReturn = (stringBytes == null) ? null : new String(stringBytes, charset);
            if (toReturn != null && toReturn.startsWith("\uFEFF")) {
                return toReturn.substring(1);
            } else {
                return toReturn;
            }
        } catch (UnsupportedEncodingException e) {
            AsyncHttpClient.log.e("TextHttpRH", "Encoding response into string failed", e);
            return null;
        }
    }

    /**
     * 修改头像
     */
    public void modifyUserHeadFacePost(final String url) {
        // The user id comes from the cached Logon record. When it is empty, the progress dialog is
        // closed and the user is asked to log in again.
        String logonStr = SharedPreferencesUtil.getString("Logon");
        if (TextUtils.isEmpty(logonStr)) {
            CommonUtil.getInstance().dismissProgressDialog();
            ToastUtil.showShort("账号异常，请重新登录!");
        } else {
            LogonModel logonModel = JsonUtil.parseObject(logonStr, LogonModel.class);
            // The update request carries only the new avatar URL and the user id.
            Map<Object, Object> map = new HashMap<>();
            map.put("avatar", url);
            map.put("id", logonModel.getId());
            HttpUtil.post(UserInfoModifyActivity.this, map, "updateOneUser", "user", new MyResponseHandler("updateOneUser", "user") {
                @Override
                public void onSuccess(String response) {
                    BaseModel baseModel = JsonUtil.parseObject(response, BaseModel.class);
                    if (baseModel.getResponseCode().equals("1")) {
                        // On code "1", the new URL is shown at once and written into the cached
                        // UserInfo. An empty cache falls back to parsing an empty JSON object, so
                        // the saved record then holds just the avatar.
                        BitmapUtil.displayCircleStudent(url, ivUserHeadFace);
                        String useinfoStr = TextUtils.isEmpty(SharedPreferencesUtil.getString("UserInfo")) ? "{}" : SharedPreferencesUtil.getString("UserInfo");
                        UserModel userModel = JsonUtil.parseObject(useinfoStr, UserModel.class);
                        if (userModel != null) {
                            userModel.setAvatar(url);
                        }
                        // Saves the updated model back so the next initViews shows the new avatar.
                        SharedPreferencesUtil.putData("UserInfo", JSONObject.toJSONString(userModel));
                        ToastUtil.showShort("修改头像成功!");
                    } else {
                        // Any code other than "1" leaves the cache and image unchanged and shows
                        // the server's message.
                        ToastUtil.showShort(baseModel.getResponseMsg());
                    }
                }

                @Override
                public void onFailure(String response, Throwable throwable) {

                }
            });
        }
    }
}
