/*
 * Shows upload progress in a dialog built from a custom layout. Every constructor inflates that
 * layout and makes it the content view. The setters look up the progress bar or a text view by id
 * on each call and fill it in. The double form of setProgress takes a fraction, and the int form
 * takes a percentage that is used directly.
 */
package com.lorvilin.proj.jiaxiao.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;

public class ProgressDialog extends Dialog {

    private View rootView;

    public ProgressDialog(Context context) {
        super(context);
        init();
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected ProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        rootView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        setContentView(rootView);
    }

    //显示进度
    public void setProgress(double progress) {
        // Casting to int truncates, so 0.457 shows as 45, and 1.0 as 100.
        int progress2=(int)(100*progress);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        progressBar.setProgress(progress2);
        updateTextViewProgress(progress2);
    }

    public void setProgress(int progress) {

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        progressBar.setProgress(progress);
        updateTextViewProgress(progress);
    }

    private void updateTextViewProgress(int progress) {
        TextView tvProgress = (TextView) rootView.findViewById(R.id.tv_progress);
        tvProgress.setText("已上传" + progress + "%");
    }

    /**
     * This String overload is chosen for String arguments, while a CharSequence argument still
     * reaches Dialog's own setTitle.
     */
    public void setTitle(String titleStr) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText(titleStr);
    }

    //显示上传文件总量
    public void setMessage(String messageStr) {
        // The message goes into the view with the total-size id.
        TextView tvMessage = (TextView) rootView.findViewById(R.id.tv_total);
        tvMessage.setText(messageStr);
    }

}
