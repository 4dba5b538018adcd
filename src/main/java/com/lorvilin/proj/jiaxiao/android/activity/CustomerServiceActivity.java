/*
 * Shows a customer-service screen with four handlers, one each for phone, QQ, WeChat and email,
 * that each open a dialog built with MyDialog.Builder. All four share the single mMyDialog field:
 * each handler first dismisses any dialog still showing, then builds, stores and shows a new one,
 * so at most one tracked dialog is on screen. Only the phone and QQ dialogs act on confirmation,
 * by dialing through CommonUtil or by firing a view intent; the WeChat and email dialogs only
 * display text.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TipDialog;

public class CustomerServiceActivity extends BaseActivity{

	/**
	 * Shared by every handler; the button listeners read this field when clicked, so they dismiss
	 * whichever dialog is current at that moment.
	 */
	private MyDialog mMyDialog;
	private TipDialog tipDialog;

	@Override
	protected void onSelfCreate(Bundle savedInstanceState) {
		setBackEnable(true);
		setTitleStr("客户服务");
		setSelfContentView(R.layout.activity_custormer_service);
		initViews();
	}

	private void initViews() {
	}

	/**
	 * The public void name(View) shape is the signature a layout's android:onClick attribute
	 * needs.
	 */
	public void TelClicked(View v) {
		// Dismissing before the field is reassigned keeps an older dialog from staying on screen
		// with no reference left to close it.
		if (mMyDialog != null&&mMyDialog.isShowing()) {
			mMyDialog.dismiss();
		}
		mMyDialog = new MyDialog.Builder(this).setTitle("客服电话")
				.setMessage("是否拨打客服电话:4000000000？")
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closed before dialing so the dialog is not still open over the activity
						// on return.
						mMyDialog.dismiss();
						CommonUtil.getInstance().callPhone(CustomerServiceActivity.this, "4000000000");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMyDialog.dismiss();
					}
				}).create();
		mMyDialog.show();
	}

	public void QQClicked(View v) {
		if (mMyDialog != null&&mMyDialog.isShowing()) {
			mMyDialog.dismiss();
		}
		mMyDialog = new MyDialog.Builder(this).setTitle("提示")
				.setMessage("是否打开QQ与客服对话？")
				.setPositiveButton("打开", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMyDialog.dismiss();
						// startActivity throws when no installed app handles the mqqwpa scheme;
						// the catch turns that into a "QQ not installed" toast.
						try {
						String url = "mqqwpa://im/chat?chat_type=wpa&uin="+ "10000000";
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
						} catch (Exception e) {
							ToastUtil.showShort("您未安装QQ");
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMyDialog.dismiss();
					}
				}).create();
		mMyDialog.show();
	}

	public void WeChatClicked(View v) {
		if (mMyDialog != null&&mMyDialog.isShowing()) {
			mMyDialog.dismiss();
		}
		// No title and one button: this dialog only informs and takes no action.
		mMyDialog = new MyDialog.Builder(this)
				.setMessage("微信搜索添加微信公众号：\n示例号")
			   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which) {
		               mMyDialog.dismiss();
		           }
		       }).create();
		mMyDialog.show();
	}

	public void EmailClicked(View v) {
		if (mMyDialog != null&&mMyDialog.isShowing()) {
			mMyDialog.dismiss();
		}
		mMyDialog = new MyDialog.Builder(this)
				.setMessage("您有任何意见或建议请发送邮件至：\nsupport@mail.example")
			   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which) {
		               mMyDialog.dismiss();
		           }
		       }).create();
		mMyDialog.show();
	}
}
