/*
 * Stand-in for the photo-crop library's helper (nothing serves the crop library).
 * Behaviour: builds the real camera (ACTION_IMAGE_CAPTURE, EXTRA_OUTPUT = CropParams.uri),
 * gallery (ACTION_GET_CONTENT image/*) and crop ("com.android.camera.action.CROP") intents, and
 * handleResult routes the results to the CropHandler: cancelled -> onCancel; camera -> crop of
 * the taken photo, gallery -> crop of the picked image, both started through
 * handler.handleIntent (or, with CropParams.enable off, the photo is handed over as it is);
 * crop -> onPhotoCropped(CropParams.uri), then, with CropParams.compress set, a JPEG copy made
 * with BitmapFactory / Bitmap.compress and onCompressed(copy); failures -> onFailed. The camera
 * and cropper apps are what fill the output file; the handler gets its uri either way.
 */
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册取图与裁剪
 */
public class CropHelper {

    /** 相册取图的请求码 */
    public static final int REQUEST_GALLERY = 127;
    /** 拍照的请求码 */
    public static final int REQUEST_CAMERA = 128;
    /** 裁剪的请求码 */
    public static final int REQUEST_CROP = 129;

    private static final String CACHE_FOLDER = "cropper";

    /** The crop cache folder of the last CropParams made; cleared by clearCacheDir. */
    private static File cacheDir;

    static synchronized File cacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, CACHE_FOLDER);
        dir.mkdirs();
        cacheDir = dir;
        return dir;
    }

    public static Intent buildCameraIntent(CropParams params) {
        ensureParent(params.uri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        return intent;
    }

    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(params.type);
        return intent;
    }

    /**
     * 裁剪source指向的图片，结果写入params.uri
     */
    public static Intent buildCropFromUriIntent(CropParams params, Uri source) {
        ensureParent(params.uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, params.type);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", params.aspectX);
        intent.putExtra("aspectY", params.aspectY);
        intent.putExtra("outputX", params.outputX);
        intent.putExtra("outputY", params.outputY);
        intent.putExtra("scale", params.scale);
        intent.putExtra("scaleUpIfNeeded", params.scale);
        intent.putExtra("noFaceDetection", params.noFaceDetection);
        intent.putExtra("outputFormat", params.outputFormat);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * 把camera/相册/裁剪的结果交给handler；其他请求码不处理
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return;
        }
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onFailed("Unexpected result code: " + resultCode);
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null || params.uri == null) {
            handler.onFailed("CropParams or its output uri is null");
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (params.enable) {
                    handler.handleIntent(buildCropFromUriIntent(params, params.uri), REQUEST_CROP);
                } else {
                    onPhotoReady(handler, params);
                }
                break;
            case REQUEST_GALLERY:
                Uri picked = data == null ? null : data.getData();
                if (picked == null) {
                    handler.onFailed("No image picked");
                } else if (params.enable) {
                    handler.handleIntent(buildCropFromUriIntent(params, picked), REQUEST_CROP);
                } else if (copy(params.context, picked, params.uri)) {
                    onPhotoReady(handler, params);
                } else {
                    handler.onFailed("Can't read the picked image: " + picked);
                }
                break;
            default:
                onPhotoReady(handler, params);
                break;
        }
    }

    private static void onPhotoReady(CropHandler handler, CropParams params) {
        handler.onPhotoCropped(params.uri);
        if (params.compress) {
            Uri compressed = compress(params);
            if (compressed == null) {
                handler.onFailed("Can't compress " + params.uri);
            } else {
                handler.onCompressed(compressed);
            }
        }
    }

    /**
     * Decodes params.uri scaled down to fit compressWidth x compressHeight and writes it as JPEG
     * at compressQuality to a new file beside it; null when the photo can't be read or written.
     */
    private static Uri compress(CropParams params) {
        File source = new File(params.uri.getPath());
        if (!source.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= params.compressWidth
                && bounds.outHeight / (sample * 2) >= params.compressHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        File target = new File(source.getParentFile(), "compressed_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(out);
            bitmap.recycle();
        }
        return Uri.fromFile(target);
    }

    /** Copies the picked image into the output file, for the no-crop gallery path. */
    private static boolean copy(Context context, Uri from, Uri to) {
        ensureParent(to);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(from);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(new File(to.getPath()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 删除uri对应的缓存文件
     */
    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        return file.isFile() && file.delete();
    }

    /**
     * 清空裁剪缓存目录
     */
    public static synchronized void clearCacheDir() {
        if (cacheDir == null) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    private static void ensureParent(Uri uri) {
        if (uri != null && uri.getPath() != null) {
            File parent = new File(uri.getPath()).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
