package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.view.KeyEvent;

/**
 * Stand-in for the Tencent X5 web engine's WebViewClient (a renderer, not rebuilt): the page callbacks,
 * called with the X5 WebView by the system client that WebView.setWebViewClient installs. By default a
 * link is loaded by the view itself and a key event is left to it.
 */
public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }
}
