package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DWebView extends WebView implements IWebView {

    @SuppressLint("SetJavaScriptEnabled")
    public DWebView(Context context) {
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
        return false;
    }
}
