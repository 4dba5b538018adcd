/*
 * Sets up process-wide state when the app starts. onCreate builds log, cache and update directory
 * paths under external storage, in a folder named by the app-name string resource, and creates the
 * log and cache folders. It then installs the crash handler, configures the global image loader,
 * registers the WeChat API and enables push messaging, logging the device token. The static
 * context and directory fields stay null until onCreate assigns them, and getApi returns null
 * before then.
 */
package com.lorvilin.proj.jiaxiao.android.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;

public class AppApplication extends Application {

    /**
     * Mutable static flag that starts as true; nothing in this class changes it.
     */
    public static boolean isDebugModel = true;

    /**
     * Passed to registerApp in onCreate after the WeChat API object is created.
     */
    public static final String WX_PAY_APP_ID = "YOUR_WX_APP_ID";
    public static String logDir;
    public static String cacheDir;
    public static String updateDir;
    public static Context context;
    private static DisplayImageOptions options;

    //微信支付
    private IWXAPI api;

    public IWXAPI getApi() {
        return api;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        context = getApplicationContext();

        // Each path is the external storage root, then the app-name resource, then a subfolder,
        // e.g. "<root>/<AppName>/log"; the update path is built here but its folder is not created
        // in this method.
        logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getApplicationContext().getResources().getString(R.string.TheAppName) + File.separator + "log";
        cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getApplicationContext().getResources().getString(R.string.TheAppName) + File.separator + "cache";
        updateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getApplicationContext().getResources().getString(R.string.TheAppName) + File.separator + "update";

        // mkdirs also creates the missing app-name parent folder; its boolean result is ignored,
        // so a failed create goes unnoticed here.
        File fileLog = new File(logDir);
        if (!fileLog.exists()) {
            fileLog.mkdirs();
        }

        File fileCache = new File(cacheDir);
        if (!fileCache.exists()) {
            fileCache.mkdirs();
        }

        // 注册UncaughtException处理类
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        //初始化图片加载器
        initImageLoader(context);

        //注册微信
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(WX_PAY_APP_ID);


        //友盟消息推送
        PushAgent mPushAgent = PushAgent.getInstance(context);
        // The callback logs the registration id under the "device_token" tag once registration
        // reports back.
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                LogUtil.d("device_token",registrationId);
            }
        });

        // Read right after enable, independently of the callback above, so both log lines may
        // appear with their own values.
        String device_token = UmengRegistrar.getRegistrationId(context);
        LogUtil.d("device_token=" + device_token);


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Reassigns the same application context that onCreate stored.
        context = getApplicationContext();
    }

    /**
     * Configures the singleton ImageLoader: thread priority 3 (NORM_PRIORITY 5 minus 2), one
     * cached size per image in memory, MD5-hashed disk file names, a disk cache of 50 × 1024 ×
     * 1024 = 52,428,800 bytes, and LIFO order so the newest requests load first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);


        config.writeDebugLogs();

        // One placeholder drawable covers loading, empty URI and failure; RGB_565 stores 2 bytes
        // per pixel instead of ARGB_8888's 4, halving bitmap memory. The built options also stay
        // in the static field.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        config.defaultDisplayImageOptions(options);

        ImageLoader.getInstance().init(config.build());

    }
}
