/*
 * Builds WebViews for a cashier page that share one fixed settings profile, through a lazily
 * created singleton. Callers either pass their own WebView to be configured in place or get a new
 * one from a Context. cacheUrl builds a view, starts loading a URL and, in single mode, tears the
 * view down with onDestroy once the page finishes. The cookie setting changes the process-wide
 * CookieManager, so it reaches every WebView in the app, not only the ones built here.
 */
package com.landaren.sdk.payplatform.cashier.webview.wechat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewManager {

    public static final String WEIXIN_REFERER = "https://cashier.example";

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation creates INSTANCE exactly once without explicit locking.
     */
    private static class WebviewHolder {
        private final static WebViewManager INSTANCE = new WebViewManager();
    }

    public static WebViewManager getInstance() {
        return WebviewHolder.INSTANCE;
    }

    /**
     * Configures and returns the same object, typed as the caller's subclass, so no cast is
     * needed.
     */
    public <T extends WebView> T getWebview(T webView) {
        return initSetting(webView);
    }


    public WebView getWebView(Context context) {
        return initSetting(new WebView(context));
    }

    private <T extends WebView> T initSetting(T webView) {
        // 禁止过度滚动效果
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 获取WebView的设置
        final WebSettings webSettings = webView.getSettings();
        // 允许使用javascript
        webSettings.setJavaScriptEnabled(true);
        // 允许显示网络图像
        webSettings.setBlockNetworkImage(false);
        // 设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 允许保存表单
        webSettings.setSaveFormData(true);
        // 支持密码自动完成
        webSettings.setSavePassword(true);
        // 支持Cookie
        CookieManager.getInstance().setAcceptCookie(true);
        // 支持多窗口
        webSettings.setSupportMultipleWindows(true);
        // Sets whether the database storage API is enabled.
        webSettings.setDatabaseEnabled(true);
        // enable geolocation permissions data use.
        webSettings.setGeolocationEnabled(true);
        // File access is on, but the two file-URL settings below still stop file pages from
        // reading other files or other origins.
        webSettings.setAllowFileAccess(true);
        // Sets whether the DOM storage API is enabled.
        webSettings.setDomStorageEnabled(true);
        // Ask the WebView for webcontent/plugins for the html <object>
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 不显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 禁止file URL访问其他file URL
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 禁止file URL访问任意来源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 单列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 让所有的资源都可以自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // 防止字体变大
        webSettings.setTextZoom(100);
        // 混合内容使用兼容模式加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The SDK guard is needed because setMixedContentMode only exists from API 21.
            // Compatibility mode lets a secure page load some insecure subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
        return webView;
    }

    /**
     * Defaults isSingle to true, so the view is destroyed after its first finished page.
     */
    public WebView cacheUrl(Context context, String url) {
        return cacheUrl(context, url, true);
    }

    public WebView cacheUrl(Context context, String url, boolean isSingle) {
        // Returns null rather than a view for a null or empty URL or a null context.
        if (TextUtils.isEmpty(url) || context == null) {
            return null;
        }
        WebView webView = getWebView(context);
        webView.loadUrl(url);
        if (isSingle) {
            // 页面加载完成后销毁
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The view only serves to load the page. The reference returned by cacheUrl
                    // then points to a destroyed WebView. With isSingle false, nothing here
                    // destroys it.
                    onDestroy(webView);
                }
            });
        }
        return webView;
    }

    /**
     * Null is ignored. destroy runs last because a destroyed WebView must not receive further
     * calls.
     */
    public void onDestroy(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            // Passing false clears only the in-memory cache and keeps disk cache files, so the
            // disk-cached content outlives the view.
            webView.clearCache(false);
            webView.destroy();
        }
    }
}
