/*
 * Stand-in for AgentWeb's WebLifeCycle (com.just.library, not served): pauses and resumes the
 * WebView with its screen.
 */
package com.just.library;

import android.webkit.WebView;

public class WebLifeCycle {

    private final WebView webView;

    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    public void onResume() {
        webView.onResume();
        webView.resumeTimers();
    }

    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
    }
}
