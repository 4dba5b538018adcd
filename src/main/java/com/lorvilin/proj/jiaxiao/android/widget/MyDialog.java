/*
 * Provides a Dialog subclass plus a Builder that fills the dialog_my layout. The setters only
 * store values. create() inflates the layout, shows or hides the icon, title, message and button
 * views according to what was set, wires each button to its listener or to dismiss, and sizes the
 * window. Each create() call builds a new dialog and layout from the stored values, so one Builder
 * can create several dialogs.
 */
package com.lorvilin.proj.jiaxiao.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;

/**
 * The app's dialog. Used directly with a style and a content view of the caller's own, or built
 * by Builder as a prompt: optional icon, title, message and up to two buttons (negative on the
 * left, positive on the right).
 */
public class MyDialog extends Dialog {

    /**
     * Uses the context's default dialog theme; Builder always uses the themed constructor below.
     */
    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds the settings until create(). Every setter returns this so calls can be chained, and a
     * setter called twice keeps its last value.
     */
    public static class Builder {
        private Context context;
        // 为true时message按Html解析并左对齐
        private boolean isHtml;
        private int iconResId;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            // Plain-text message, shown with the layout's own alignment.
            this(context, false);
        }

        /**
         * @param isHtml the message is Html (e.g. &lt;b&gt; and &lt;br /&gt;) and is shown left-aligned
         */
        public Builder(Context context, boolean isHtml) {
            this.context = context;
            this.isHtml = isHtml;
        }

        /**
         * Icon shown above the title, e.g. R.mipmap.icon_success / icon_warning / icon_error; 0
         * shows none.
         */
        public Builder setIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The listener gets the dialog and DialogInterface.BUTTON_POSITIVE and must dismiss the
         * dialog itself; a null listener just dismisses it.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Builds the dialog (style R.style.Dialog, 85% of the screen width); show() displays it.
         * Parts that were not set are hidden.
         */
        public MyDialog create() {
            final MyDialog dialog = new MyDialog(context, R.style.Dialog);
            // Inflated with a null parent, so the root's layout_width and layout_height are not
            // applied; the window size set at the end decides the width instead.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_my, null);

            ImageView ivIcon = (ImageView) layout.findViewById(R.id.iv_dialog_icon);
            // Zero is never a valid resource id, so it serves as the value for no icon.
            if (iconResId != 0) {
                ivIcon.setImageResource(iconResId);
                ivIcon.setVisibility(View.VISIBLE);
            } else {
                ivIcon.setVisibility(View.GONE);
            }

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
            // TextUtils.isEmpty treats null and "" alike, so a title never set and an empty one
            // both hide the title view.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }

            TextView tvMessage = (TextView) layout.findViewById(R.id.tv_dialog_message);
            // With no message, the whole scroll container sv_dialog_message is hidden, not only
            // the text view.
            if (TextUtils.isEmpty(message)) {
                layout.findViewById(R.id.sv_dialog_message).setVisibility(View.GONE);
            } else if (isHtml) {
                // Html.fromHtml turns the tags into styled spans, e.g. "a<br />b" shows as two
                // lines. Left alignment is forced only for HTML messages.
                tvMessage.setGravity(Gravity.LEFT);
                tvMessage.setText(Html.fromHtml(message));
            } else {
                tvMessage.setText(message);
            }

            TextView tvPositive = (TextView) layout.findViewById(R.id.tv_dialog_positive);
            TextView tvNegative = (TextView) layout.findViewById(R.id.tv_dialog_negative);
            // A button is shown whenever its text is non-null, so an empty string still gives a
            // visible blank button. Its listener may be null.
            boolean hasPositive = positiveButtonText != null;
            boolean hasNegative = negativeButtonText != null;
            if (hasPositive) {
                tvPositive.setText(positiveButtonText);
                tvPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            // dialog is the final local from above, so the listener receives the
                            // very dialog that create() returns.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                tvPositive.setVisibility(View.GONE);
            }
            if (hasNegative) {
                tvNegative.setText(negativeButtonText);
                tvNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                tvNegative.setVisibility(View.GONE);
            }
            // 两个按钮之间的竖线只在都有时显示；都没有时整行隐藏
            if (!hasPositive || !hasNegative) {
                // E.g. only a positive button: the negative view and the divider between the
                // buttons are hidden, while the button row and the line above it stay.
                layout.findViewById(R.id.v_dialog_button_line).setVisibility(View.GONE);
            }
            if (!hasPositive && !hasNegative) {
                // With no button at all, the line above the buttons and the button row go too,
                // leaving only the icon, title and message.
                layout.findViewById(R.id.v_dialog_line).setVisibility(View.GONE);
                layout.findViewById(R.id.ll_dialog_buttons).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // 85% of the display width in pixels, truncated: a 1080 px display gives 918. The
            // height wraps the content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
