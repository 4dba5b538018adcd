/*
 * Wraps the upload library for byte arrays, File objects and file paths. It is one lazily created
 * instance whose init builds a configuration and a shared UploadManager on first use. Each upLoad
 * overload calls init, starts an upload with a null key, and turns the server response into one
 * IString callback carrying the stored key or "". Progress goes to IProgress. Only the path
 * overload reads the isCancelled flag that cancelUpLoad sets. uploadSimple works apart from that
 * shared state, with a fresh default manager.
 */
package com.lorvilin.proj.jiaxiao.android.utils;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.Zone;
import com.lorvilin.proj.jiaxiao.android.app.AppApplication;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUtil {

    /**
     * Built once by init together with uploadManager and used only to create it.
     */
    private Configuration config;
    private UploadManager uploadManager;
    /**
     * Volatile because cancelUpLoad writes it on the caller's thread while the cancellation signal
     * reads it during the upload. One flag serves every path upload, and each path upload resets
     * it when it starts.
     */
    private volatile boolean isCancelled = false;


    private QiNiuUtil(){

    }

    /**
     * Returns the single instance from the holder class, which the JVM initialises once, on the
     * first call.
     */
    public static QiNiuUtil getInstance(){
        return QiNiuUtilLoader.qiniuUtil;

    }


    private static class QiNiuUtilLoader{
        private static QiNiuUtil qiniuUtil =new QiNiuUtil();
    }

    /**
     * Does its work only while uploadManager is null, so every later upLoad reuses the same
     * manager, configuration and recorder.
     */
    private void init(){
        if(uploadManager==null){
            QiNiuFileRecorder recorder = new QiNiuFileRecorder(AppApplication.logDir);
            // Names a resume record as the upload key, then "_._", then the reversed absolute
            // path: key "a" and file /x/y.jpg give "a_._gpj.y/x/".
            KeyGenerator keyGen = new KeyGenerator()
            {
                @Override
                public String gen(String key, File file)
                {
                    return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                }
            };
            // Uploads larger than the 512 KB threshold are sent in 256 KB chunks tracked through
            // the recorder, so a 1 MB file goes as four chunks. Smaller uploads go in one request.
            config = new Configuration.Builder()
                    .chunkSize(256 * 1024)
                    .putThreshhold(512 * 1024)
                    .connectTimeout(10)            // 连接超时（秒）
                    .responseTimeout(60)           // 服务器响应超时（秒）
                    .recorder(recorder, keyGen)    // recorder分片上传时，已上传片记录器
                    .zone(Zone.zone0)              // 设置七牛上传区域
                    .build();
            uploadManager = new UploadManager(config);
        }
    }

    private void upLoadEg(){
    }

    /**
     * 上传 byte[]类型文件
     * @param data
     * @param token
     * @param iProgress 进度回调，大致范围为0-1
     * @param iString 如果上传成功返回key，如果失败返回""
     */
    public void upLoad(byte[] data, String token, final IProgress iProgress, final IString iString){
        init();
        // The null key leaves naming to the server, and complete reads the chosen key back from
        // the response.
        uploadManager.put(data, null, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.d("tag","info:"+info+"\nresponse:"+res);
                        String result="";

                        try {
                            // An upload that ends with no response body (a network error, a bad
                            // token) reports "".
                            if (iString!=null)
                            {
                                if (res!=null) result = res.getString("key");
                                iString.onRecived(result);
                            }

                        }catch (JSONException e){
                            // getString throws when the body has no "key" value, so the caller
                            // still gets exactly one callback, with "".
                            e.printStackTrace();
                            iString.onRecived("");
                        }

                    }
                }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        // Forwards the library's fraction unchanged, without scaling it to a
                        // percentage.
                        iProgress.onProgressUpdate(percent);
                        Log.i("qiniu", key + ": " + percent);
                    }
                }, null));
    }

    /**
     * 上传文件类型文件
     * @param file
     * @param token
     * @param iProgress
     * @param iString
     */
    public void upLoad(File file, String token, final IProgress iProgress, final IString iString){
        init();
        uploadManager.put(file, null, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.d("tag","info:"+info+"\nresponse:"+res);
                        String result="";

                        try {
                            if (iString!=null)
                            {
                                if (res!=null) result = res.getString("key");
                                iString.onRecived(result);
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            iString.onRecived("");
                        }

                    }
                }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        iProgress.onProgressUpdate(percent);
                        Log.i("qiniu", key + ": " + percent);
                    }
                }, null));
    }

    /**
     * 根据文件路径上传，可通过cancelUpLoad取消
     * @param filePath
     * @param token
     * @param iProgress
     * @param iString
     * @param iYesOrNo 取消生效时回调true
     */
    public void upLoad(String filePath,String token, final IProgress iProgress, final IString iString, final IYesOrNo iYesOrNo){
        init();
        // Cleared first so that a cancel left from an earlier path upload does not stop this one.
        isCancelled=false;
        uploadManager.put(filePath,null,token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.d("tag","info:"+info+"\nresponse:"+res);
                        String result="";

                        try {
                            if (iString!=null)
                            {
                                if (res!=null) result = res.getString("key");
                                iString.onRecived(result);
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            iString.onRecived("");
                        }

                    }
                }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        iProgress.onProgressUpdate(percent);
                        Log.i("qiniu", key + ": " + percent);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Without an iYesOrNo this always answers false, so cancelUpLoad cannot stop such
                // an upload.
                if (iYesOrNo!=null) {
                    if (isCancelled) {
                        // Reports true on each call of isCancelled made while the flag is set.
                        iYesOrNo.onResult(true);
                    }
                    return isCancelled;
                }
                return false;
            }
        }));
    }

    /**
     * 简单上传，使用默认配置
     */
    public void uploadSimple(String filePath,String token, final IString iString){
        // A new manager with library defaults is used instead of the shared one, so this upload
        // has no chunk recorder, no progress callback and no cancellation.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(filePath, null, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.i("QI_NIU", "info:" + info + "\nresponse:" + res);
                        String result = "";
                        try
                        {
                            if (null != iString)
                            {
                                if (null != res) result = res.getString("key");
                                iString.onRecived(result);
                            }
                        }
                        catch (JSONException e)
                        {
                            Log.e("QI_NIU", "JSON报错了!", e);
                            iString.onRecived("");
                        }
                    }
                }, null);
    }


    /**
     * 取消按文件路径发起的上传
     */
    public void cancelUpLoad() {
        // Seen only by a path upload started with an iYesOrNo, and only until the next path upload
        // clears it.
        isCancelled = true;
    }

    /**
     * Gets the stored key on success, or "" when the response gives none.
     */
    public interface IString{
        public void onRecived(String result);
    }


    public interface IProgress{
        public void onProgressUpdate(double progress);
    }

    public interface IYesOrNo{
        public void onResult(boolean yesOrNo);
    }
}
