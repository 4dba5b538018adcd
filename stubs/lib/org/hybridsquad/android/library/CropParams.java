/*
 * Stand-in for the photo-crop library's settings (nothing serves the crop library).
 * Behaviour: plain settings read by CropHelper; the output uri is a file:// uri of a file in the
 * crop cache folder (the external cache dir, else the internal one, subfolder "cropper"), which
 * CropHelper.clearCacheDir() empties.
 */
package org.hybridsquad.android.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * 拍照/相册取图及裁剪的参数
 */
public class CropParams {

    public static final String CROP_TYPE = "image/*";
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();

    /** 输出文件（相机写入、裁剪写入都在此） */
    public Uri uri;

    public String type = CROP_TYPE;
    public String outputFormat = OUTPUT_FORMAT;
    public boolean scale = true;
    public boolean noFaceDetection = true;

    /** 是否裁剪 */
    public boolean enable = true;
    /** 裁剪后是否另存一份压缩图 */
    public boolean compress = false;
    public int compressQuality = 90;
    public int compressWidth = 640;
    public int compressHeight = 854;

    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    /** 用于读取相册图片（应用级Context） */
    final Context context;

    public CropParams(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = CropHelper.cacheDir(context);
        uri = Uri.fromFile(new File(dir, "crop_cache_file.jpg"));
    }
}
