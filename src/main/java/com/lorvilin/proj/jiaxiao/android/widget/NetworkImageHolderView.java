package com.lorvilin.proj.jiaxiao.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.lorvilin.proj.jiaxiao.android.model.BannerModel;
import com.nostra13.universalimageloader.core.ImageLoader;

/**首页轮播图的holderView**/
public class NetworkImageHolderView implements Holder<BannerModel> {
    private ImageView imageView;

    /**
     * Called before UpdateUI; the image view made here is reused there, so each holder serves the
     * single page view it created.
     */
    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // The banner is 16:9 of the screen width; the picture fills it and is cropped to fit.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerModel data) {
        ImageLoader.getInstance().displayImage(data.getImgUrl(), imageView);
    }
}
