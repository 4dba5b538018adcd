/*
 * Builds a dialog from the dialog_tip layout. The Builder stores a title, a message and a close
 * listener. create() puts the texts into their views, wires the close view and sizes the window to
 * 85% of the display width. Unlike MyDialog's builder it hides nothing, so a title or message
 * never set is shown as empty text.
 */
package com.lorvilin.proj.jiaxiao.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;

/**
 * Explanation dialog of the "说明" buttons: a title, a long scrolling message (lines split by \n)
 * and one closing button 我知道了.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Setters only store values and return this for chaining; each create() builds a fresh dialog
     * from them.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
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
         * Listener of the closing button, called with DialogInterface.BUTTON_NEGATIVE; a null
         * listener just dismisses the dialog.
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public TipDialog create() {
            final TipDialog dialog = new TipDialog(context, R.style.Dialog);
            // Inflated without a parent, so the root's layout params are dropped and the window
            // width set below decides the size.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
            ((TextView) layout.findViewById(R.id.tv_tip_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_tip_message)).setText(message);
            // tv_tip_close is the only control wired here; closing by back press or touch outside
            // follows the dialog's defaults.
            layout.findViewById(R.id.tv_tip_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonClickListener != null) {
                        // The listener gets the dialog returned by create() and has to dismiss it
                        // itself if the dialog should close.
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(layout);
            // A 720 px wide display gives 612 px; the height wraps the content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
