/*
 * Stand-in for the photo-crop library's bitmap helper (nothing serves the crop library).
 * Behaviour: decodes the image behind a file:// or content:// uri with BitmapFactory; a missing
 * or unreadable image gives null.
 */
package org.hybridsquad.android.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * 位图工具
 */
public class BitmapUtilCropper {

    /**
     * 读取uri指向的图片，失败返回null
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
