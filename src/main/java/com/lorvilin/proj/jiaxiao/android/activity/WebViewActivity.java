package com.lorvilin.proj.jiaxiao.android.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * Shows the web page at the intent extra "url" under the title bar, with the extra "title" as
 * the title. Links open inside the page; back goes back through the page's history first.
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        String title = getIntent().getStringExtra("title");
        setTitleStr(title == null ? "" : title);

        mWebView = new WebView(this);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接仍在本页打开，不跳到浏览器
        mWebView.setWebViewClient(new WebViewClient());
        setSelfContentView(mWebView);

        String url = getIntent().getStringExtra("url");
        if (url != null && !url.trim().equals("")) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
