/*
 * Tests WebViewActivity's JS bridge by playing the page's side by hand. pageSends calls send on
 * the JavaScript interface that BridgeWebView registers. received parses the argument of the last
 * _receive(...) script the app evaluated. pageCalls numbers each call with seq, so answer can wait
 * for the reply with the same responseId and return its data as JSON. open must run first, because
 * it sets the activity and web fields. The tests cover the toast, clipboard, dialog, user-info,
 * scan, save-image, share, IM and story handlers, and check that another site gets no token.
 */
package ai.ling.luka.app.unit.webview

import ai.ling.luka.app.R
import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.click
import ai.ling.luka.app.Screens.idleUntil
import ai.ling.luka.app.Screens.toastText
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.unit.commonscan.CommonScanActivity
import ai.ling.luka.app.unit.commonscan.CommonScanKeys
import ai.ling.luka.app.unit.signUp
import ai.ling.luka.app.unit.views
import ai.ling.luka.app.view.jsbridge.BridgeWebView
import ai.ling.luka.app.wxapi.WXEntryActivity
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Web view: a page and the app talking over the JS bridge. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    /**
     * Clears user data after each test, so the next test starts logged out.
     */
    @After
    fun logOut() = UserRepository.clearUserData()

    private lateinit var activity: WebViewActivity
    private lateinit var web: BridgeWebView
    /**
     * Makes callback ids unique within a test, for example page_0 and then page_1.
     */
    private var seq = 0

    private fun open(): String {
        // The page is under ApiClient.baseUrl, which gets the token from getUserInfo, unlike the
        // other site loaded at the end of the first test.
        val url = ApiClient.baseUrl + "h5/offer"
        activity = Robolectric.buildActivity(WebViewActivity::class.java, Intent()
            .putExtra(WebViewExtraKeys.keyUrl, url).putExtra(WebViewExtraKeys.keyTitle, "Offer")).setup().get()
        web = activity.views<BridgeWebView>().single()
        return url
    }

    /** What the page last received from the app, as {handlerName, data, callbackId} or {responseId, data}. */
    private fun received() = JSONObject(shadowOf(web).lastEvaluatedJavascript.substringAfter("_receive(").substringBeforeLast(");"))

    /** The page sends a message over the bridge, as its script does. */
    private fun pageSends(message: JSONObject) {
        // The bridge object's class is not visible here, so its send method is found and invoked
        // by reflection with the message as a JSON string.
        val side = shadowOf(web).getJavascriptInterface(BridgeWebView.INTERFACE_NAME)
        side.javaClass.getMethod("send", String::class.java).apply { isAccessible = true }.invoke(side, message.toString())
        // Runs the looper so the app's handler can act and reply before the caller reads anything.
        idleUntil()
    }

    /** The page calls an app handler; returns the id its answer will carry. */
    private fun pageCalls(handler: String, data: String): String {
        val id = "page_${seq++}"
        pageSends(JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id))
        return id
    }

    private fun answer(id: String): JSONObject {
        // Only the last evaluated script is checked, so this waits until that script is the reply
        // to this id. Any later message from the app would hide it.
        idleUntil { received().optString("responseId") == id }
        // The reply's data is itself a JSON string, parsed a second time here.
        return JSONObject(received().getString("data"))
    }

    @Test
    fun pageUsesTheAppThroughTheBridge() {
        signUp(withRobot = false)
        val url = open()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The user agent carries the app's own marker.
        assertTrue(web.settings.userAgentString.contains(" Luka/1.0.4 ("))
        // The share icon stays hidden until the page offers channels, as the second test shows.
        assertEquals(View.INVISIBLE, activity.titleBar.rightIcon.visibility)

        assertEquals(0, answer(pageCalls("toast", """{"content":"Hello"}""")).getInt("result"))
        assertEquals("Hello", toastText())

        pageCalls("copyToClipBoard", """{"content":"CODE-1"}""").let { answer(it) }
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("CODE-1", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // A dialog answers 1 when its positive button is pressed. The alert below has an empty
        // button text, so its button shows the app's default confirm text.
        val asked = pageCalls("dialog", """{"content":"Sure?","posBtnText":"Yes","negBtnText":"No"}""")
        click(activity, "Yes")
        assertEquals(1, answer(asked).getInt("result"))
        val alerted = pageCalls("alert", """{"content":"Done","btnText":""}""")
        click(activity, activity.getString(R.string.global_common_confirm))
        assertEquals(1, answer(alerted).getInt("result"))

        val user = answer(pageCalls("getUserInfo", "{}"))
        // The page receives the user's id and the same bearer token the API client sends.
        assertEquals(UserRepository.user!!.userId to ApiClient.bearerToken, user.getString("encodedUserId") to user.getString("token"))

        // a bar code scanned for the page
        val scan = pageCalls("scanCode", """{"type":"bar"}""")
        // Scanning starts CommonScanActivity for a result. The code handed back in that result
        // reaches the page as content.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CommonScanActivity::class.java.name, started.intent.component!!.className)
        assertEquals(CommonScanKeys.barCodeType, started.intent.getStringExtra(CommonScanKeys.keyScanType))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(CommonScanKeys.resultCode, "6901234567892"))
        assertEquals("6901234567892", answer(scan).getString("content"))

        // a picture of the page fetched and handed to the gallery, which has no media provider here: the page hears -1
        val png = Buffer().apply { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, outputStream()) }
        // Serves a 4×4 PNG. It is fetched exactly once, but saving to the gallery fails, so the
        // page hears -1 and a failure toast is shown.
        val pictures = MockWebServer().apply { enqueue(MockResponse().setBody(png)); start() }
        assertEquals(-1, answer(pageCalls("saveImage", JSONObject().put("url", pictures.url("/pic.png")).toString())).getInt("result"))
        assertEquals(activity.getString(R.string.operation_button_save_to_gallery_failed), toastText())
        assertEquals(1, pictures.requestCount)
        pictures.shutdown()

        // a page of another site gets neither the token nor the user's data
        web.loadUrl("https://elsewhere.example/")
        // After loading a page of another host, getUserInfo still answers but with an empty token.
        assertEquals("", answer(pageCalls("getUserInfo", "{}")).getString("token"))
        val me = pageCalls("getUsersMe", "{}")
        // getUsersMe answers with the string "null", which answer() cannot parse as an object, so
        // the raw reply is read instead.
        idleUntil { received().optString("responseId") == me }
        assertEquals("null", received().getString("data"))
    }

    @Test
    fun pageOffersWeChatAndHearsTheShareResult() {
        signUp(withRobot = false)
        open()
        // the page has loaded: the app asks it for share channels
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val ask = received()
        assertEquals("wxShare", ask.getString("handlerName"))
        // the share answer is read with the app's snake_case Gson
        pageSends(JSONObject().put("responseId", ask.getString("callbackId")).put("data",
            """{"share_channels":["wx_app","weibo"],"share_info":{"title":"Offer","desc":"d","type":"link"}}"""))
        assertEquals(View.VISIBLE, activity.titleBar.rightIcon.visibility)
        // The channel keys wx_app and weibo become the named channels WeChat and Weibo, and the
        // share icon shows.
        assertEquals(listOf("WeChat", "Weibo"), activity.shareChannels.map { it.channelName })

        // Choosing WeChat starts the share. WXEntryActivity then receives errCode 0, and the page
        // hears shareFinish with result 0 along with a success toast.
        activity.shareChannelListener(activity.shareChannels[0])
        // WeChat answers through its entry activity
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onResp(SendMessageToWX.Resp().apply { errCode = 0 })
        idleUntil { received().optString("handlerName") == "shareFinish" }
        assertEquals(0, JSONObject(received().getString("data")).getInt("result"))
        assertEquals(activity.getString(R.string.global_common_share_succeed), toastText())
    }

    @Test
    fun pageSendsImAndPushesAStoryToTheRobot() {
        // Signs up with a robot, since sendIm and pushStory are sent to it.
        signUp()
        // IM as this user, as after a login (an earlier test may have logged IM out)
        UserRepository.loginNim(UserRepository.getUserData()!!.netease)
        open()
        assertEquals(0, answer(pageCalls("sendIm", """{"type":"text","content":"Hi robot"}""")).getInt("result"))
        assertEquals(activity.getString(R.string.im_hint_send_succeed), toastText())
        assertEquals(0, answer(pageCalls("pushStory", """{"url":"http://x/s.mp3","id":"s1","name":"Song"}""")).getInt("result"))
        assertEquals(activity.getString(R.string.story_album_toast_pushed_succeed), toastText())
        // No answer is awaited, because pageSends already runs the looper and dismiss finishes the
        // activity.
        pageCalls("dismiss", "{}")
        assertTrue(activity.isFinishing)
    }
}
