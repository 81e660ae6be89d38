package com.sf.flat;

/**
 * MainActivity 使用的 WebView 接口(系统 WebView 或 X5)
 */
public interface IWebView {
    void setVisibility(int visibility);

    boolean isShown();

    void onPause();

    void onResume();

    void loadUrl(String url);

    /**
     * 清除历史并重新加载
     */
    void restart(String url);

    boolean isX5();
}
