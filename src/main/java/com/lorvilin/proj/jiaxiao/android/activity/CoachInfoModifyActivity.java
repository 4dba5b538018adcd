/*
 * Lets a coach edit a profile made of a round avatar, a signature and up to five gallery photos,
 * starting from the CoachInfo JSON saved in SharedPreferences. Each picked photo goes through
 * CropHelper for camera or gallery capture and cropping. The crop callbacks then either upload the
 * avatar at once or copy the photo into the grid list. Saving runs submit, which uploads local
 * photos one by one, turns the grid list into the server image list and then posts only the
 * changed fields to updateOneCoach, rewriting CoachInfo on success. Leaving by the back button or
 * back key compares the screen with CoachInfo and asks to save when they differ, while exit logs
 * the coach out after confirmation.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.GridViewImageAdapter;
import com.lorvilin.proj.jiaxiao.android.app.AppApplication;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.LogonModel;
import com.lorvilin.proj.jiaxiao.android.model.ServerImageModel;
import com.lorvilin.proj.jiaxiao.android.model.UploadModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.hybridsquad.android.library.BitmapUtilCropper;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * Serves as the OnClickListener for the photo-source popup and as the CropHandler that receives
 * crop results. The grid is redrawn with notifyDataSetChanged after each change to listUrls.
 */
public class CoachInfoModifyActivity extends BaseActivity implements View.OnClickListener
        , CropHandler {
    private ImageView ivUserHeadFace;
    /**
     * Camera-or-gallery chooser; a showing one is dismissed before a new one opens or before a
     * choice runs.
     */
    private PopupWindow popupWindow;
    /**
     * One set of crop settings reused for every pick; onClick rewrites the aspect ratio and output
     * size before each capture, and getCropParams hands it back to CropHelper.
     */
    private CropParams mCropParams;
    /**
     * Target of the pending crop: the tapped view's id when set by selectPic, otherwise the grid
     * position from onImageClick. The crop callbacks branch on it.
     */
    private int clickedId;
    private Bitmap bitmapHeadFace;
    private EditText etSignature;
    private MyDialog mMyDialog;
    private MyDialog.Builder builder;
    private GridView gridview;
    private GridViewImageAdapter gridViewImageAdapter;
    /**
     * Upper bound on grid entries, placeholder included; a grid of five real photos shows no add
     * slot.
     */
    private static final int MAX_PIC = 5;
    private List<String> listUrls = new ArrayList<>();
    private List<String> listUrlsClone = new ArrayList<>();
    /**
     * True when the pick started from the avatar, false when it started from the grid; only the
     * camera branch of onClick reads it.
     */
    private boolean isAvatar;
    private boolean isSubmit = false;
    /**
     * Image list sent as imageList, built from the server-URL entries of listUrls. It is filled
     * only while empty, so once built it is reused by later saves, and a non-empty list counts as
     * an edit in the back checks.
     */
    private List<ServerImageModel> listServer = new ArrayList<>();
    /**
     * Position in listUrls of the file that uploadListImages is uploading, kept in a field so the
     * upload callback can swap in the returned URL; only one upload runs at a time.
     */
    private int index = -1;
    /**
     * Set once the photo-upload progress dialog has been shown, so the recursive upload calls
     * don't reopen it; nothing resets it.
     */
    private boolean isShowed = false;
    /**
     * URL of a newly uploaded avatar, sent with the next update; "" while the avatar is unchanged.
     */
    private String avatarUrl = "";

    /**
     * Sets up the crop settings, a back button that guards unsaved edits, the layout with the soft
     * keyboard hidden, and the views.
     */
    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        mCropParams = new CropParams(this);
        setBackEnable(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without saved login data nothing can be submitted, so the screen closes with a
                // re-login toast.
                String logonStr = SharedPreferencesUtil.getString("Logon");
                if (!TextUtils.isEmpty(logonStr)) {
                    String url = "";
                    for(String urlTemp : listUrls){
                        if(urlTemp.startsWith("file://")){
                            url = urlTemp;
                            break;
                        }
                    }
                    CoachModel coachModel =
                            JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
                    // The add-photo placeholder is not a photo, so it is taken off the count
                    // compared with the saved list.
                    boolean hasDrawable = false;
                    for(String str: listUrls){
                        if(str.startsWith("drawable://")){
                            hasDrawable = true;
                            break;
                        }
                    }
                    // Closes without asking only if the signature matches, no server list was
                    // built, nothing waits to upload and the photo count matches. Example: a saved
                    // list of 2 and listUrls [a, b, placeholder] give 3 - 1 = 2, so it closes;
                    // after deleting a, [b, placeholder] gives 1 and the save prompt appears. A
                    // null saved list skips the count test.
                    if (
                            etSignature.getText().toString().equals(coachModel.getSignature()) &&
                                    (listServer==null || listServer.size()<=0) &&
                                    url.equals("") &&
                                    (listUrls==null || coachModel.getImageList()==null ||
                                            (hasDrawable?(listUrls.size()-1):listUrls.size()) == coachModel.getImageList().size())
                            ) {
                        finish();
                        return;
                    }
                    // Only one MyDialog is kept in mMyDialog, so an open one is closed before it
                    // is replaced.
                    if (mMyDialog != null && mMyDialog.isShowing()) {
                        mMyDialog.dismiss();
                    }
                    builder = new MyDialog.Builder(CoachInfoModifyActivity.this);
                    mMyDialog = builder.setTitle("提示")
                            .setMessage("你修改了资料，是否保存？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                    // Saving runs the upload-then-update chain; the screen closes
                                    // only when updateOneCoach succeeds.
                                    submit();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                    // Discarding leaves without touching the stored CoachInfo.
                                    finish();
                                }
                            }).create();
                    mMyDialog.show();


                } else {
                    ToastUtil.showShort("账号异常，请重新登录!");
                    finish();
                }
            }
        });
        setTitleStr("基本信息");
        setSelfContentView(R.layout.activity_coach_info_modify);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        listUrlsClone.addAll(listUrls);
    }

    /**
     * Asks for confirmation first; only the positive button calls coachLogout.
     */
    public void exit(View view) {
        if (mMyDialog != null && mMyDialog.isShowing()) {
            mMyDialog.dismiss();
        }
        mMyDialog = new MyDialog.Builder(CoachInfoModifyActivity.this).setTitle("提示")
                .setMessage("是否确认退出?").setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                        coachLogout();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                    }
                }).create();
        mMyDialog.show();
    }


    /**
     * Logs the coach out and, in each of its three paths (no parsable login data, request success,
     * request failure), ends on LoginActivity with isRelogin set to true and userType set to -2.
     */
    private void coachLogout() {
        String logonStr = SharedPreferencesUtil.getString("Logon");
        LogonModel logonModel = null;
        if (!TextUtils.isEmpty(logonStr)) {
            logonModel = JsonUtil.parseObject(logonStr, LogonModel.class);
        }
        if (logonModel == null) {
            Intent intent = new Intent(CoachInfoModifyActivity.this, LoginActivity.class);
            SharedPreferencesUtil.putData("isRelogin", true);
            SharedPreferencesUtil.putData("userType", -2);
            startActivity(intent);
            finish();
            return;
        } else {
            CommonUtil.getInstance().showProgressDialog(CoachInfoModifyActivity.this, "正在安全退出中……");
            final LogonModel finalLogonModel = logonModel;
            // Posts the coach id to the coachLogout action of the coach module.
            HttpUtil.post(CoachInfoModifyActivity.this, String.valueOf(logonModel.getId())
                    , "coachLogout", "coach", new MyResponseHandler() {
                        @Override
                        public void onSuccess(String result) {
                            BaseModel baseModel
                                    = JsonUtil.parseObject(result, BaseModel.class);
                            // A response code other than 1 only shows the server message; the
                            // local logout below still runs.
                            if (!baseModel.getResponseCode().equals("1")) {
                                ToastUtil.showShort(baseModel.getResponseMsg());
                            }
                            // Backdates lastLoginTime by 16 days (16 × 24 × 60 × 60 × 1000 =
                            // 1,382,400,000 ms) and stores the model back under Logon before
                            // opening the login screen.
                            finalLogonModel.setLastLoginTime(System.currentTimeMillis() - 16 * 24 * 60 * 60 * 1000L);
                            SharedPreferencesUtil.putData("Logon", JSONObject.toJSONString(finalLogonModel));
                            Intent intent = new Intent(CoachInfoModifyActivity.this, LoginActivity.class);
                            SharedPreferencesUtil.putData("isRelogin", true);
                            SharedPreferencesUtil.putData("userType", -2);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFailure(String content, Throwable error) {
                            // A failed request gets the same local logout as a success, so the
                            // coach is signed out even when the server cannot be reached.
                            finalLogonModel.setLastLoginTime(System.currentTimeMillis() - 16 * 24 * 60 * 60 * 1000L);
                            SharedPreferencesUtil.putData("Logon", JSONObject.toJSONString(finalLogonModel));
                            Intent intent = new Intent(CoachInfoModifyActivity.this, LoginActivity.class);
                            SharedPreferencesUtil.putData("isRelogin", true);
                            SharedPreferencesUtil.putData("userType", -2);
                            startActivity(intent);
                            finish();
                        }
                    });

        }
    }

    /**
     * Fills the avatar and signature from CoachInfo, wires the grid callbacks and seeds listUrls
     * from the saved image list.
     */
    private void initViews() {
        etSignature = (EditText) findViewById(R.id.et_signature);
        ivUserHeadFace = (ImageView) findViewById(R.id.iv_user_head_face);
        // Without CoachInfo the avatar and signature keep whatever the layout defines.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString("CoachInfo"))) {
            CoachModel coachModel
                    = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
            if (!TextUtils.isEmpty(coachModel.getAvatar())) {
                BitmapUtil.displayCircleCoach(coachModel.getAvatar(), ivUserHeadFace);
            } else {
                BitmapUtil.displayCircleCoach("drawable://" + R.mipmap.icon_coach_default, ivUserHeadFace);
            }
            if (!TextUtils.isEmpty(coachModel.getSignature())) {
                etSignature.setText(coachModel.getSignature());
            }
        }

        gridview = (GridView) findViewById(R.id.gridview);
        gridViewImageAdapter = new GridViewImageAdapter(CoachInfoModifyActivity.this,
                listUrls, new IOnImageClick() {
            @Override
            public void onImageClick(int position) {
                // Grid picks mark the crop as non-avatar and use the tapped position as the
                // target, so onPhotoCropped replaces that slot or inserts before the last entry.
                isAvatar = false;
                clickedId = position;
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                View view = getLayoutInflater().inflate(R.layout.layout_image_seletor, null);
                popupWindow = CommonUtil.getInstance().createPopupWindow(CoachInfoModifyActivity.this, view);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // The popup's camera and gallery rows are handled by this activity's onClick.
                view.findViewById(R.id.tvp_camera).setOnClickListener(CoachInfoModifyActivity.this);
                view.findViewById(R.id.tvp_picture).setOnClickListener(CoachInfoModifyActivity.this);
            }

            @Override
            public void onImageDeleteClick(final int position) {
                if (mMyDialog != null && mMyDialog.isShowing()) {
                    mMyDialog.dismiss();
                }
                builder = new MyDialog.Builder(CoachInfoModifyActivity.this);
                mMyDialog = builder.setTitle("提示")
                        .setMessage("是否确认删除这张照片？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                listUrls.remove(position);
                                // Deleting from a full grid of five leaves four photos and no
                                // placeholder, so one is appended to bring back the add slot;
                                // otherwise the placeholder is already last.
                                if (!listUrls.get(listUrls.size() - 1).startsWith("drawable://")) {
                                    listUrls.add("drawable://" + R.mipmap.icon_add_photo);
                                }
                                gridViewImageAdapter.notifyDataSetChanged();


                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                            }
                        }).create();
                mMyDialog.show();
            }
        });
        gridview.setAdapter(gridViewImageAdapter);

        // 初始化默认图片
        CoachModel coachModel =
                JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
        // Saved photos become server-URL entries; with none saved, the grid starts with only the
        // add placeholder.
        if (coachModel.getImageList() != null && coachModel.getImageList().size() > 0) {
            for (ServerImageModel serverImageModel : coachModel.getImageList()) {
                listUrls.add(serverImageModel.getImgUrl());
            }
        } else {
            listUrls.add("drawable://" + R.mipmap.icon_add_photo);
        }
        // Adds the placeholder while there is room: 3 saved photos give [u1, u2, u3, placeholder],
        // while 5 give five photos and no add slot. The contains check stops the empty case from
        // getting a second placeholder.
        if (listUrls.size() < MAX_PIC){
            if(!listUrls.contains("drawable://" + R.mipmap.icon_add_photo)) {
                listUrls.add("drawable://" + R.mipmap.icon_add_photo);
            }
        }
        gridViewImageAdapter.notifyDataSetChanged();


    }

    /**
     * Starts an avatar pick. The crop callbacks take the avatar branch only when the tapped view
     * is R.id.iv_user_head_face; any other view id falls into the grid branch.
     */
    public void selectPic(View v) {
        isAvatar = true;
        clickedId = v.getId();
        View view = getLayoutInflater().inflate(R.layout.layout_image_seletor, null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = CommonUtil.getInstance().createPopupWindow(CoachInfoModifyActivity.this, view);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        view.findViewById(R.id.tvp_camera).setOnClickListener(this);
        view.findViewById(R.id.tvp_picture).setOnClickListener(this);
    }

    /**
     * Handles the popup choice: dismisses the popup and sets the crop size before starting the
     * capture, whose result returns through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 拍照
            case R.id.tvp_camera:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Avatar camera shots crop square at 200 by 200; grid shots crop at 3:4 to 900 by
                // 1200.
                if (isAvatar) {
                    mCropParams.aspectX = 1;
                    mCropParams.aspectY = 1;
                    mCropParams.outputX = 200;
                    mCropParams.outputY = 200;
                } else {
                    mCropParams.aspectX = 3;
                    mCropParams.aspectY = 4;
                    mCropParams.outputX = 450 * 2;
                    mCropParams.outputY = 600 * 2;
                }
                // 设置是否使用图片剪裁功能
                mCropParams.enable = true;
                mCropParams.compress = false; //不压缩图片
                Intent intent = CropHelper.buildCameraIntent(mCropParams);
                startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                break;
            // 从相册中选择
            case R.id.tvp_picture:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Gallery picks always use the 3:4, 900 by 1200 settings, whatever isAvatar holds.
                mCropParams.aspectX = 3;
                mCropParams.aspectY = 4;
                mCropParams.outputX = 450 * 2;
                mCropParams.outputY = 600 * 2;
                mCropParams.enable = true;
                mCropParams.compress = false; // 不压缩图片
                // Deletes any earlier crop output at mCropParams.uri before the gallery crop
                // writes there again.
                CropHelper.clearCachedCropFile(mCropParams.uri);
                Intent intent2 = CropHelper.buildGalleryIntent(mCropParams);
                startActivityForResult(intent2, CropHelper.REQUEST_GALLERY);
                break;
            default:
                break;
        }
    }

    /**
     * Receives a finished crop and routes it by clickedId.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        LogUtil.d("Crop Uri in path: " + uri.getPath());
        switch (clickedId) {
            // Avatar: shows the bitmap at once and uploads it; a successful upload then saves the
            // whole profile through submit.
            case R.id.iv_user_head_face:
                bitmapHeadFace = BitmapUtilCropper.decodeUriAsBitmap(this, uri);
                ivUserHeadFace.setImageBitmap(bitmapHeadFace);
                uploadUserHeadFace(uri);

                break;
            default:
                String fromUrl = uri.getPath();
                File fromFile = new File(fromUrl);
                String cacheDir = AppApplication.cacheDir;
                // The crop output location in mCropParams is shared by every pick, so the result
                // is copied to a timestamped file in the app cache before another crop can
                // overwrite it.
                File toFile = new File(cacheDir, "copyed" + System.currentTimeMillis() + ".jpg");
                copyfile(fromFile, toFile, true);
                // Tapping an entry other than the last replaces it in place; tapping the last
                // inserts the photo before it. Example: [a, b, placeholder] with position 2
                // becomes [a, b, new, placeholder]; with position 0 it becomes [new, b,
                // placeholder].
                if (listUrls.size() - 1 > clickedId) {
                    listUrls.remove(clickedId);
                    listUrls.add(clickedId, "file://" + toFile.getAbsolutePath());
                } else {
                    listUrls.add(listUrls.size() - 1, "file://" + toFile.getAbsolutePath());
                }
                // Trims back to five by dropping the last entry: [a, b, c, d, placeholder] with a
                // pick at 4 grows to six and loses the placeholder, while a full [a, b, c, d, e]
                // with a pick at 4 becomes [a, b, c, d, new], which replaces e.
                if (listUrls.size() > MAX_PIC) {
                    listUrls.remove(listUrls.size() - 1);
                }
                gridViewImageAdapter.notifyDataSetChanged();

                break;
        }

    }

    /**
     * Routes a compressed crop result the same way as onPhotoCropped; the avatar branch also
     * clears the cached crop file first.
     */
    @Override
    public void onCompressed(Uri uri) {
        switch (clickedId) {
            case R.id.iv_user_head_face:
                CropHelper.clearCachedCropFile(mCropParams.uri);
                bitmapHeadFace = BitmapUtilCropper.decodeUriAsBitmap(this, uri);
                ivUserHeadFace.setImageBitmap(bitmapHeadFace);
                uploadUserHeadFace(uri);

                break;
            default:
                String fromUrl = uri.getPath();
                File fromFile = new File(fromUrl);
                String cacheDir = AppApplication.cacheDir;
                File toFile = new File(cacheDir, "copyed" + System.currentTimeMillis() + ".jpg");
                copyfile(fromFile, toFile, true);
                if (listUrls.size() - 1 > clickedId) {
                    listUrls.remove(clickedId);
                    listUrls.add(clickedId, "file://" + toFile.getAbsolutePath());
                } else {
                    listUrls.add(listUrls.size() - 1, "file://" + toFile.getAbsolutePath());
                }
                if (listUrls.size() > MAX_PIC) {
                    listUrls.remove(listUrls.size() - 1);
                }
                gridViewImageAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onCancel() {
        ToastUtil.showShort("已取消");
    }

    @Override
    public void onFailed(String message) {
        ToastUtil.showShort("选择失败！");
    }

    /**
     * CropHelper reads the settings last written by onClick through this getter.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Hands every activity result to CropHelper, passing this activity as the CropHandler whose
     * callbacks receive the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears CropHelper's cache before the activity ends; the grid copies were written to
        // AppApplication.cacheDir.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    /**
     * CropHelper asks the handler to start its crop intents, so their results also come back
     * through onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Callbacks for a tap on a grid image and for its delete action, both given the grid position.
     */
    public interface IOnImageClick {
        void onImageClick(int position);

        void onImageDeleteClick(int position);
    }


    private void submit() {
        isSubmit = true;
        boolean isModifyPics = false;
        for(String s: listUrls){
            if(s.startsWith("file://")){
                isModifyPics = true;
            }
        }
        if(isModifyPics){
            uploadListImages();
        }else{
            modifyUserHeadFacePost(avatarUrl);
        }

    }

    /**
     * Copies a file in 1 KB chunks. A missing, non-regular or unreadable source returns without
     * creating the target. With rewrite set to true, an existing target is deleted first; a null
     * rewrite throws on unboxing when the target exists. Any I/O error is only logged.
     */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return;
        }

        // Creates missing parent directories so the output stream can open.
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }

        try {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);

            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }
            fosfrom.close();
            fosto.close();

        } catch (Exception ex) {
            Log.e("readfile", ex.getMessage());
        }
    }

    /**
     * Uploads the cropped avatar file. On response code 1 the returned URL is saved to the profile
     * through submit, together with any photos still pending.
     */
    private void uploadUserHeadFace(Uri uri) {
        // The progress dialog is dismissed here only on a rejected or failed upload; on success
        // the flow continues into submit.
        CommonUtil.getInstance().showProgressDialog(CoachInfoModifyActivity.this,
                "正在上传头像...");
        RequestParams requestParams = new RequestParams();
        File file = new File(uri.getPath());
        try {
            // Sends the file under the fileInput field; a missing file throws
            // FileNotFoundException before any request starts.
            requestParams.put("fileInput", file);
            HttpUtil.upload(CoachInfoModifyActivity.this,
                    requestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            // The body is decoded as UTF-8 with any byte-order mark removed before
                            // JSON parsing.
                            String result = getResponseString(bytes, "UTF-8");
                            LogUtil.e("返回结果：" + result);
                            UploadModel uploadModel = JsonUtil.parseObject(result, UploadModel.class);
                            if (uploadModel.getResponseCode() == 1) {
                                avatarUrl = uploadModel.getObjectURL();
                                submit();
                            } else {
                                CommonUtil.getInstance().dismissProgressDialog();
                                ToastUtil.showShort(uploadModel.getResponseMsg());
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            CommonUtil.getInstance().dismissProgressDialog();
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showShort("未找到图片...");
        }
    }

    /**
     * Turns a raw response body into text in the given charset. Null bytes give null, a leading
     * U+FEFF byte-order mark is stripped so the JSON parser sees the opening brace first, and an
     * unsupported charset is logged and gives null.
     */
    public String getResponseString(byte[] stringBytes, String charset) {
        try {
            String toReturn = stringBytes == null ? null : new String(stringBytes, charset);
            // 去掉 UTF-8 BOM
            if (toReturn != null && toReturn.startsWith("\ufeff")) {
                toReturn = toReturn.substring(1);
            }
            return toReturn;
        } catch (UnsupportedEncodingException e) {
            AsyncHttpClient.log.e("TextHttpRH", "Encoding response into string failed", e);
            return null;
        }
    }

    /**
     * Posts the changed profile fields plus the coach id to updateOneCoach. The signature is
     * compared with the saved text, the avatar with the saved avatar and the photos by count, so
     * unchanged fields are left out of the map.
     */
    public void modifyUserHeadFacePost(final String url) {
        String logonStr = SharedPreferencesUtil.getString("Logon");
        if (!TextUtils.isEmpty(logonStr)) {
            CommonUtil.getInstance().showProgressDialog(CoachInfoModifyActivity.this,
                    "正在修改信息...");
            LogonModel logonModel = JsonUtil.parseObject(logonStr, LogonModel.class);
            CoachModel coachModel =
                    JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
            final Map<Object, Object> map = new HashMap<Object, Object>();
            if (!etSignature.getText().toString().equals(coachModel.getSignature())) {
                map.put("signature", etSignature.getText().toString());
            }
            // An empty url means no avatar change. submit passes avatarUrl, which stays "" until
            // a cropped avatar has been uploaded.
            if (!TextUtils.isEmpty(url) && !url.equals(coachModel.getAvatar())) {
                map.put("avatar", url);
            }
            boolean hasDrawable = false;
            for(String s: listUrls){
                if(s.startsWith("drawable://")){
                    hasDrawable = true;
                    break;
                }
            }
            // A changed photo count builds listServer from the server URLs now in listUrls without
            // posting again. Example: a saved list of 3 and [a, b, placeholder] give 2, not 3, so
            // imageList [a, b] is sent.
            if (listUrls != null && coachModel.getImageList() != null && (hasDrawable?(listUrls.size()-1):listUrls.size()) != coachModel.getImageList().size()) {
                addListUrlsDataToListServer(false);
                // Sent even when empty, so deleting every photo reaches the server.
                map.put("imageList", JSONArray.toJSONString(listServer));
            }
            // Covers the equal-count case after uploads: when uploadListImages has already built
            // listServer, replaced photos are still sent.
            if(listServer!=null && listServer.size()>0) {
                map.put("imageList", JSONArray.toJSONString(listServer));
            }
            // With nothing changed and matching counts, no request is made. When the saved list is
            // null this test fails, and the request is sent even with no changed fields.
            if(map.isEmpty() && coachModel.getImageList() != null && (hasDrawable?(listUrls.size()-1):listUrls.size()) == coachModel.getImageList().size()){
                return;
            }
            // The id is added only after the empty check, so it never makes an unchanged form look
            // changed.
            map.put("id", logonModel.getId());
            HttpUtil.post(CoachInfoModifyActivity.this,
                    map, "updateOneCoach", "coach",
                    new MyResponseHandler("updateOneCoach", "coach", false) {
                        @Override
                        public void onSuccess(String result) {
                            BaseModel baseModel
                                    = JsonUtil.parseObject(result, BaseModel.class);
                            // On success the stored CoachInfo is updated with the new avatar and,
                            // when one was sent, the image list, so later unchanged checks compare
                            // against the saved state.
                            if (baseModel.getResponseCode().equals("1")) {
                                BitmapUtil.displayCircleStudent(url, ivUserHeadFace);
                                CoachModel coachModel =
                                        JsonUtil.parseObject(TextUtils.isEmpty(SharedPreferencesUtil.getString("CoachInfo")) ? "{}" : SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
                                if (coachModel != null && !TextUtils.isEmpty(url)) {
                                    coachModel.setAvatar(url);
                                }
                                if (coachModel != null && map.containsKey("imageList")) {
                                    coachModel.setImageList(listServer);
                                }
                                SharedPreferencesUtil.putData("CoachInfo", JSONObject.toJSONString(coachModel));
                                ToastUtil.showShort("修改成功!");
                                finish();
                            } else {
                                // On a rejected update, the dialog is dismissed and the screen
                                // stays open with the edits intact.
                                ToastUtil.showShort(baseModel.getResponseMsg());
                                CommonUtil.getInstance().dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(String content, Throwable error) {
                        }
                    });
        } else {
            ToastUtil.showShort("账号异常，请重新登录!");
        }
    }

    private void addListUrlsDataToListServer(boolean isModifyUserHeadFacePost) {
        if (listServer.size() == 0) {
            for (String url : listUrls) {
                if (!url.startsWith("file://") && !url.startsWith("drawable://")) {
                    ServerImageModel serverImageModel = new ServerImageModel();
                    serverImageModel.setImgUrl(url);
                    listServer.add(serverImageModel);
                }else{
                    LogUtil.e("这一张不放到listServer里："+url);
                }
            }
        }
        LogUtil.e("结果："+JSONArray.toJSONString(listServer));
        if (isModifyUserHeadFacePost) {
            modifyUserHeadFacePost(avatarUrl);
        }
    }

    private void uploadListImages() {
        RequestParams requestParams = new RequestParams();
        String url = "";
        // index counts up to the matched entry; with no match it ends at the last position and is
        // not used.
        index = -1;
        for (String urlTemp : listUrls) {
            index++;
            if (urlTemp.startsWith("file://")) {
                url = urlTemp;
                break;
            }
        }
        if (url.equals("")) {
            addListUrlsDataToListServer(true);
            CommonUtil.getInstance().dismissProgressDialog();
        } else {
            if (!isShowed) {
                CommonUtil.getInstance().showProgressDialog(CoachInfoModifyActivity.this,
                        "正在上传个人风采照片...");
                isShowed = true;
            }
            File file = new File(url.replace("file://", ""));
            try {
                requestParams.put("fileInput", file);
                HttpUtil.upload(CoachInfoModifyActivity.this,
                        requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                String result = getResponseString(bytes, "UTF-8");
                                LogUtil.e("返回结果：" + result);
                                UploadModel uploadModel = JsonUtil.parseObject(result, UploadModel.class);
                                if (uploadModel.getResponseCode() == 1) {
                                    listUrls.remove(index);
                                    listUrls.add(index, uploadModel.getObjectURL());
                                    uploadListImages();
                                } else {
                                    CommonUtil.getInstance().dismissProgressDialog();
                                    ToastUtil.showShort(uploadModel.getResponseMsg());
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                CommonUtil.getInstance().dismissProgressDialog();
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                                super.onProgress(bytesWritten, totalSize);
                            }
                        });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showShort("未找到图片...");
            }

        }
    }

    /**
     * Runs the same unsaved-change check as the toolbar back button, but leaves through the
     * default back handling instead of finish.
     */
    @Override
    public void onBackPressed() {
            String logonStr = SharedPreferencesUtil.getString("Logon");
            if (!TextUtils.isEmpty(logonStr)) {
                String url = "";
                for(String urlTemp: listUrls){
                    if(urlTemp.startsWith("file://")){
                        LogUtil.e(urlTemp);
                        url = urlTemp;
                        break;
                    }
                }
                CoachModel coachModel =
                        JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
                boolean hasDrawable = false;
                for(String str: listUrls){
                    if(str.startsWith("drawable://")){
                        hasDrawable = true;
                        break;
                    }
                }
                if (
                        etSignature.getText().toString().equals(coachModel.getSignature()) &&
                                (listServer==null || listServer.size()<=0) &&
                                url.equals("") &&
                                (listUrls==null || coachModel.getImageList()==null ||
                                        (hasDrawable?(listUrls.size()-1):listUrls.size()) == coachModel.getImageList().size())
                        ) {
                    super.onBackPressed();
                    return;
                }
                if (mMyDialog != null && mMyDialog.isShowing()) {
                    mMyDialog.dismiss();
                }
                builder = new MyDialog.Builder(CoachInfoModifyActivity.this);
                mMyDialog = builder.setTitle("提示")
                        .setMessage("你修改了资料，是否保存？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                submit();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                // Calls the superclass back handling directly, because calling
                                // onBackPressed here would run this check and show the dialog
                                // again.
                                CoachInfoModifyActivity.super.onBackPressed();
                            }
                        }).create();
                mMyDialog.show();


            } else {
                ToastUtil.showShort("账号异常，请重新登录!");
                super.onBackPressed();
            }

    }

}
