/*
 * Displays images in ImageViews as circles through the shared ImageLoader, which must be
 * initialized with a configuration before any call here. Two option sets are built on first use
 * and then reused. The general one uses the loading image as its placeholder, and the avatar one
 * uses the launcher icon. Each public method only picks a set and hands the address and view to
 * ImageLoader, which loads asynchronously and caches in memory and on disk.
 */
package com.lorvilin.proj.jiaxiao.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 图片显示工具类：通过 ImageLoader 把 http://、file://、drawable://<id> 地址的图片裁成圆形显示到 ImageView。
 * 教练、学员头像为空或加载失败时显示默认头像。
 */
public class BitmapUtil {

    /**
     * Each set is created lazily by the first call that needs it and then shared by every later
     * call. The null check is unsynchronized, so concurrent first calls may each build an
     * equivalent set, and the last assignment wins.
     */
    private static DisplayImageOptions circleOptions;
    private static DisplayImageOptions circleAvatarOptions;

    private BitmapUtil() {
    }

    /**
     * 圆形显示图片，为空或失败时显示加载中的占位图
     * @param url       图片地址
     * @param imageView 目标控件
     */
    public static void displayCircle(String url, ImageView imageView) {
        if (circleOptions == null) {
            circleOptions = buildCircleOptions(R.drawable.img_loading);
        }
        ImageLoader.getInstance().displayImage(url, imageView, circleOptions);
    }

    /**
     * 圆形显示教练头像，为空或失败时显示默认头像
     * @param url       头像地址
     * @param imageView 目标控件
     */
    public static void displayCircleCoach(String url, ImageView imageView) {
        // Coach and student avatars share one option set, so changing the default image in
        // displayCircleAvatar changes it for both.
        displayCircleAvatar(url, imageView);
    }

    /**
     * 圆形显示学员头像，为空或失败时显示默认头像
     * @param url       头像地址
     * @param imageView 目标控件
     */
    public static void displayCircleStudent(String url, ImageView imageView) {
        displayCircleAvatar(url, imageView);
    }

    private static void displayCircleAvatar(String url, ImageView imageView) {
        if (circleAvatarOptions == null) {
            circleAvatarOptions = buildCircleOptions(R.mipmap.ic_launcher);
        }
        ImageLoader.getInstance().displayImage(url, imageView, circleAvatarOptions);
    }

    private static DisplayImageOptions buildCircleOptions(int defaultImage) {
        // The same image is shown while loading, for an empty or null address and on failure, so
        // the view is never left blank. considerExifParams applies the image's EXIF orientation,
        // ARGB_8888 keeps an alpha channel for the transparent corners, and CircleBitmapDisplayer
        // crops the bitmap to a circle.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }
}
