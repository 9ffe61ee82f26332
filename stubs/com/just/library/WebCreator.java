/*
 * Stand-in for AgentWeb's WebCreator (com.just.library, not served): gives the WebView.
 */
package com.just.library;

import android.webkit.WebView;

public class WebCreator {

    private final WebView webView;

    WebCreator(WebView webView) {
        this.webView = webView;
    }

    public WebView get() {
        return webView;
    }
}
