/*
 * Stand-in for AgentWeb's ChromeClientCallbackManager (com.just.library, not served): holds the
 * callback that hears each page title.
 */
package com.just.library;

import android.webkit.WebView;

public class ChromeClientCallbackManager {

    public interface ReceivedTitleCallback {
        void onReceivedTitle(WebView view, String title);
    }
}
