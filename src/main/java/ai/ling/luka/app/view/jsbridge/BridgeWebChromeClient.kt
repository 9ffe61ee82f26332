package ai.ling.luka.app.view.jsbridge

import android.webkit.WebChromeClient

/** Chrome client of a BridgeWebView. */
open class BridgeWebChromeClient : WebChromeClient()
