package ai.ling.luka.app.view.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * WebView with a two-way bridge to its page.
 * - The page calls `window.JsBridge.callHandler(name, data, function(answer){})`; the native
 *   handler registered under that name gets the data and answers through its JsCallback.
 * - `callHandler(name, data, callback)` calls the page's `window.JsBridge.registerHandler(name,
 *   function(data, respond){})`; its answer reaches the callback.
 * Messages cross as JSON {handlerName, data, callbackId} / {responseId, data} through the
 * `AndroidBridge` JavaScript interface; native handlers and callbacks run on the main thread.
 */
@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
class BridgeWebView(context: Context) : WebView(context) {

    private val handlers = mutableMapOf<String, JsHandler>()
    private val callbacks = mutableMapOf<String, JsCallback>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var nextCallbackId = 0

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(NativeSide(), INTERFACE_NAME)
    }

    fun registerHandler(name: String, handler: JsHandler) {
        handlers[name] = handler
    }

    fun callHandler(name: String, data: String, callback: JsCallback) {
        val callbackId = "native_${nextCallbackId++}"
        callbacks[callbackId] = callback
        val message = JSONObject().put("handlerName", name).put("data", data).put("callbackId", callbackId)
        evaluateJavascript("window.JsBridge && window.JsBridge._receive($message);", null)
    }

    /** Defines window.JsBridge in the page; BridgeWebViewClient calls it when a page finishes. */
    fun injectBridge() {
        evaluateJavascript(BRIDGE_SCRIPT, null)
    }

    private inner class NativeSide {
        /** A page's call to a native handler, or its answer to a native call. */
        @JavascriptInterface
        fun send(json: String) {
            val message = JSONObject(json)
            mainHandler.post {
                if (message.has("responseId")) {
                    callbacks.remove(message.getString("responseId"))?.respond(message.optString("data"))
                    return@post
                }
                val callbackId = message.optString("callbackId")
                handlers[message.optString("handlerName")]?.handle(message.optString("data"), object : JsCallback {
                    override fun respond(data: String) {
                        val answer = JSONObject().put("responseId", callbackId).put("data", data)
                        evaluateJavascript("window.JsBridge._receive($answer);", null)
                    }
                })
            }
        }
    }

    companion object {
        const val INTERFACE_NAME = "AndroidBridge"

        private const val BRIDGE_SCRIPT = """
(function() {
  if (window.JsBridge) return;
  var handlers = {}, callbacks = {}, seq = 0;
  function post(m) { window.$INTERFACE_NAME.send(JSON.stringify(m)); }
  window.JsBridge = {
    registerHandler: function(name, fn) { handlers[name] = fn; },
    callHandler: function(name, data, cb) {
      var id = 'page_' + (seq++);
      if (cb) callbacks[id] = cb;
      post({handlerName: name, data: typeof data === 'string' ? data : JSON.stringify(data), callbackId: id});
    },
    _receive: function(m) {
      if (m.responseId !== undefined) {
        var cb = callbacks[m.responseId]; delete callbacks[m.responseId];
        if (cb) cb(m.data);
        return;
      }
      var fn = handlers[m.handlerName];
      if (fn) fn(m.data, function(answer) {
        post({responseId: m.callbackId, data: typeof answer === 'string' ? answer : JSON.stringify(answer)});
      });
    }
  };
  document.dispatchEvent(new Event('JsBridgeReady'));
})();
"""
    }
}
