package com.lorvilin.proj.jiaxiao.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with one compound drawable that can be swapped in code. The side is the one the layout
 * gave a drawable (android:drawableLeft/Top/Right/Bottom, the first found), left when none; a new
 * drawable keeps the size of the layout's one, so a tab marker or an icon swaps in place.
 */
public class TextViewPlus extends TextView {

    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    // 图标所在的位置
    private int drawablePosition = LEFT;
    // 图标大小，0 表示用图片自身大小
    private int drawableWidth = 0;
    private int drawableHeight = 0;

    public TextViewPlus(Context context) {
        super(context);
        init();
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable[] relative = getCompoundDrawablesRelative();
        // drawableStart/End are not resolved to left/right before layout
        if (drawables[LEFT] == null && relative[0] != null) {
            drawables[LEFT] = relative[0];
        }
        if (drawables[RIGHT] == null && relative[2] != null) {
            drawables[RIGHT] = relative[2];
        }
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawablePosition = i;
                drawableWidth = drawables[i].getBounds().width();
                drawableHeight = drawables[i].getBounds().height();
                break;
            }
        }
    }

    /**
     * Puts drawable on this view's drawable side in place of the one there; null removes it.
     * Drawables without a size of their own (e.g. a ColorDrawable) get the layout's size, or a
     * square of the text size.
     */
    public void setCompoundDrawable(Drawable drawable) {
        if (drawable != null) {
            int width = drawableWidth;
            int height = drawableHeight;
            if (width <= 0 || height <= 0) {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            }
            if (width <= 0 || height <= 0) {
                width = (int) getTextSize();
                height = width;
            }
            drawable.setBounds(0, 0, width, height);
        }
        Drawable[] drawables = new Drawable[4];
        drawables[drawablePosition] = drawable;
        setCompoundDrawables(drawables[LEFT], drawables[TOP], drawables[RIGHT], drawables[BOTTOM]);
    }
}
