package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class XWebView extends WebView implements IWebView {

    @SuppressLint("SetJavaScriptEnabled")
    public XWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(JavaScriptSupport.get(), "sfNative");
    }

    @Override
    public void restart(String url) {
        clearHistory();
        loadUrl(url);
    }

    @Override
    public boolean isX5() {
        return getIsX5Core();
    }
}
