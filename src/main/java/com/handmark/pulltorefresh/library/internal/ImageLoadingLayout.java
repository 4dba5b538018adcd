/*
 * Loading header that reuses the rotating-image layout built by its superclass, then centers the
 * image's parent frame and shifts it 60 dp left by editing that frame's layout params in place.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ImageLoadingLayout extends RotateLoadingLayout {

	public ImageLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

        // This runs after super, so mHeaderImage already exists; its parent must be a FrameLayout
        // held in a FrameLayout, or the casts throw.
        FrameLayout imageLayout = (FrameLayout) mHeaderImage.getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageLayout.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = dp2px(context, -60);

        LinearLayout textLayout = (LinearLayout)mHeaderText.getParent();
	}

    /**
     * Rounds by adding 0.5 and truncating toward zero: at density 2.0, -60 dp gives -119.5, cast
     * to -119.
     */
    public int dp2px(Context context, float dpVal){
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dpVal * density + 0.5f);
    }
}
