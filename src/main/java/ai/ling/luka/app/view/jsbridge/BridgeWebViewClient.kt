package ai.ling.luka.app.view.jsbridge

import android.webkit.WebView
import android.webkit.WebViewClient

/** Puts the bridge script into each loaded page, then tells the listener the page is done. */
open class BridgeWebViewClient(private val webView: BridgeWebView) : WebViewClient() {

    interface OnPageFinishedListener {
        fun onPageFinished(view: WebView?, url: String?)
    }

    private var onPageFinishedListener: OnPageFinishedListener? = null

    fun setOnPageFinishedListener(listener: OnPageFinishedListener) {
        onPageFinishedListener = listener
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webView.injectBridge()
        onPageFinishedListener?.onPageFinished(view, url)
    }
}
