/*
 * Draws a notification icon followed by the view's text and scrolls both from right to left in a
 * loop. init must run before the first draw because it measures the text, finds the view width and
 * loads the icon. Each onDraw while isStarting is set moves the content by speed pixels and
 * requests another frame. Once the content has passed the left edge, it wraps back to the right.
 * The scroll offset and the running flag survive state save and restore.
 */
package com.lorvilin.proj.jiaxiao.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;

public class AutoScrollTextView extends TextView {
	public static final String TAG = AutoScrollTextView.class.getSimpleName();
	private int speed;
	private float textLength = 0f;// 文本长度
	private float viewWidth = 0f;
	/**
	 * The content's x position is temp_view_plus_text_length minus step, so raising step moves it
	 * left.
	 */
	private float step = 0f;// 文字的横坐标
	private float y = 0f;// 文字的纵坐标
	private float temp_view_plus_text_length = 0.0f;// 用于计算的临时变量
	private float temp_view_plus_two_text_length = 0.0f;// 用于计算的临时变量
	public boolean isStarting = false;// 是否开始滚动
	private Paint paint = null;// 绘图样式
	private String text = "";//文本内容
	private int drawableWidth = 16;
	private int drawableHeight = 16;

	private Bitmap bitmap;

	public AutoScrollTextView(Context context) {
		super(context);
		getspeed();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getspeed();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getspeed();
	}

	/**
	 * Screens wider than 480 pixels move 2 pixels per frame, and all others move 1: a 1080-wide
	 * screen gets 2 and a 480-wide one gets 1.
	 */
	private void getspeed() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		if (screenWidth > 480) {
			speed = 2;
		}else if (screenWidth<480) {
			speed = 1;
		}else {
			speed = 1;
		}
	}

	public void init(WindowManager windowManager) {
		paint = getPaint();
		paint.setColor(Color.parseColor("#8e8e8e"));
		text = getText().toString();
		textLength = paint.measureText(text);
		measure(0, 0);
		// getWidth is still 0 before layout, which is when the display width is used instead.
		viewWidth = getWidth();
		if (viewWidth == 0) {
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				viewWidth = display.getWidth();
			}
		}
		// With step equal to textLength, the icon starts at viewWidth plus the bitmap width, just
		// past the right edge.
		step = textLength;
		y = getTextSize() + getPaddingTop();
		bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_notify);
		bitmap = resize(bitmap, drawableWidth, drawableHeight);
		temp_view_plus_text_length =viewWidth+textLength+bitmap.getWidth();
		// The wrap point is chosen so the icon, gaps and text have fully left the screen. With
		// viewWidth 720, textLength 300, a 32-pixel icon and a gap value of 8, step runs from 300
		// to 1400, and x runs from 752 to below -348.
		temp_view_plus_two_text_length = viewWidth +textLength*2+ (bitmap.getWidth() + CommonUtil.getInstance().dp2px(getContext(), 4f))*2;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.step = step;
		ss.isStarting = isStarting;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			step = ss.step;
			isStarting = ss.isStarting;
		}
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	public void stopScroll() {
		isStarting = false;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			canvas.drawBitmap(bitmap, temp_view_plus_text_length - step, (getHeight()-bitmap.getHeight())/2, paint);
			// The text starts after the icon, offset by the converted icon width plus 4.
			canvas.drawText(text, temp_view_plus_text_length - step + CommonUtil.getInstance().dp2px(getContext(), drawableWidth+4),
					(getHeight() - y) / 2 + y - 4, paint);// 画文字
			if (isStarting) {
				step += speed;// 步长，每次重画增加的横坐标
				// Resetting to textLength rather than 0 brings the content back in just off the
				// right edge.
				if (step > temp_view_plus_two_text_length) {
					step = textLength;
				}
				// Invalidating inside onDraw keeps the frames coming until stopScroll clears
				// isStarting.
				invalidate();
			}
		} catch (Exception e) {

		}
	}

	public static class SavedState extends View.BaseSavedState {
		public boolean isStarting = false;
		public float step = 0.0f;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Reads must follow the write order in writeToParcel: the one-element boolean array
			// first, then the float.
			isStarting = in.createBooleanArray()[0];
			step = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeBooleanArray(new boolean[] { isStarting });
			out.writeFloat(step);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	private Bitmap resize(Bitmap bitmap,int width,int height) {
		Matrix matrix = new Matrix();
		// Each scale factor is the target size over the source size, so a 64-pixel icon sized to
		// 32 scales by 0.5.
		float scaleWidth = ((float)CommonUtil.getInstance().dp2px(getContext(),width)) / bitmap.getWidth();
		float scaleHeight= ((float)CommonUtil.getInstance().dp2px(getContext(),height)) / bitmap.getHeight();
		matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
	}
}
