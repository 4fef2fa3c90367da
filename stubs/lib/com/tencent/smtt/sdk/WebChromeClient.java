package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 web engine's WebChromeClient (a renderer, not rebuilt): the loading
 * progress, called with the X5 WebView by the system client that WebView.setWebChromeClient installs.
 */
public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
