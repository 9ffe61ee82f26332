/*
 * Exercises BridgeWebView in both directions. The page side is imitated by calling the send method
 * of the registered JavaScript interface with JSON. Native-to-page calls are read from the last
 * JavaScript the shadow web view evaluated. Replies are matched by id: the page's callbackId comes
 * back as responseId, and native callbackIds are answered the same way.
 */
package ai.ling.luka.app.view.jsbridge

import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeWebViewTest {

    @Test
    fun pageCallReachesItsHandlerAndNativeCallGetsThePageAnswer() {
        val webView = BridgeWebView(RuntimeEnvironment.getApplication())
        webView.registerHandler("toast", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) = callback.respond("shown $data")
        })
        // The interface registered under INTERFACE_NAME is fetched from the shadow, and its send
        // method is found by reflection.
        val page = shadowOf(webView).getJavascriptInterface(BridgeWebView.INTERFACE_NAME)
        val send = page.javaClass.getMethod("send", String::class.java).apply { isAccessible = true }

        // The handler's answer must come back tagged with the page's callbackId as responseId.
        send.invoke(page, """{"handlerName":"toast","data":"hi","callbackId":"page_3"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(webView).lastEvaluatedJavascript
        // Strips the surrounding "_receive(" and ");" so only the JSON payload is compared.
        assertEquals("""{"responseId":"page_3","data":"shown hi"}""",
            answer.substringAfter("_receive(").substringBeforeLast(");"))

        var channels = ""
        webView.callHandler("wxShare", "{}", object : JsCallback {
            override fun respond(data: String) { channels = data }
        })
        // The evaluated call carries handlerName and a callbackId. Sending back a responseId equal
        // to that callbackId routes the data to this JsCallback.
        val call = JSONObject(shadowOf(webView).lastEvaluatedJavascript.substringAfter("_receive(").substringBeforeLast(");"))
        assertEquals("wxShare", call.getString("handlerName"))
        send.invoke(page, JSONObject().put("responseId", call.getString("callbackId")).put("data", "[\"wx_app\"]").toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("[\"wx_app\"]", channels)
    }
}
