/*
 * Sends content to WeChat through its open SDK. Each share method wraps its model in the matching
 * WeChat media object and fills in the title, description and an optional thumbnail. It then puts
 * the message in a SendMessageToWX request addressed to the current scene and hands that request
 * to the API client. The client is created at construction from ShareConfig. The scene starts as a
 * chat session until setScene changes it.
 */
package ai.ling.luka.app.share

import ai.ling.luka.app.share.model.ShareAudio
import ai.ling.luka.app.share.model.ShareImage
import ai.ling.luka.app.share.model.ShareLink
import ai.ling.luka.app.share.model.ShareText
import ai.ling.luka.app.share.model.ShareVideo
import ai.ling.luka.app.share.model.ShareWeb
import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.ByteArrayOutputStream

class WxShare(context: Context): Share {

    /**
     * This is the target conversation for every request; ShareBuilder switches it to the timeline
     * for WX_TIMELINE.
     */
    private var scene: Int = SendMessageToWX.Req.WXSceneSession
    /**
     * This is initialised at construction, so creating a WxShare throws ShareNotConfigException
     * when no WeChat app id has been configured.
     */
    private val api = ShareConfig.createWxApi(context)

    fun setScene(scene: Int) {
        // Only the session, timeline and favorite scenes are accepted; any other value is ignored
        // and the current scene is kept.
        if (scene == SendMessageToWX.Req.WXSceneSession ||
            scene == SendMessageToWX.Req.WXSceneTimeline ||
            scene == SendMessageToWX.Req.WXSceneFavorite) {
            if (scene != this.scene) {
                this.scene = scene
            }
        }

    }

    override fun shareText(text: ShareText) {
        // Init text object
        val textObj = WXTextObject(text.textContent)
        // Init msg object
        val msg = WXMediaMessage()
        msg.mediaObject = textObj

        // Text shares reuse the text as the description and set no title or thumbnail.
        msg.description = text.textContent
        // Build request
        val req = buildRequest(msg, scene)
        sendRequest(req)
    }

    override fun shareImage(image: ShareImage) {
        val imageObj = WXImageObject(image.bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObj

        // The thumbnail is optional; without a cover the message is sent without thumbData.
        image.cover?.let {
            msg.thumbData = compressThumb(it)
        }

        val req = buildRequest(msg, scene)
        sendRequest(req)
    }

    override fun shareAudio(audio: ShareAudio) {
        val msg = WXMediaMessage()
        val wxMusicObj = WXMusicObject()
        wxMusicObj.musicUrl = audio.audioUrl

        msg.title = audio.title
        msg.description = audio.description
        msg.mediaObject = wxMusicObj

        audio.cover?.let {
            msg.thumbData = compressThumb(it)
        }

        val req = buildRequest(msg, scene)
        sendRequest(req)
    }

    override fun shareVideo(video: ShareVideo) {
        val msg = WXMediaMessage()
        val wxVideoObj = WXVideoObject()
        wxVideoObj.videoUrl = video.videoUrl

        msg.title = video.title
        msg.description = video.description
        msg.mediaObject = wxVideoObj

        video.cover?.let {
            msg.thumbData = compressThumb(it)
        }

        val req = buildRequest(msg, scene)
        sendRequest(req)
    }

    override fun shareWeb(web: ShareWeb) {
        val msg = WXMediaMessage()
        val wxWebPageObj = WXWebpageObject()
        wxWebPageObj.webpageUrl = web.targetUrl

        msg.title = web.title
        msg.description = web.description
        msg.mediaObject = wxWebPageObj

        web.cover?.let {
            msg.thumbData = compressThumb(it)
        }

        val req = buildRequest(msg, scene)
        sendRequest(req)
    }

    override fun shareLink(link: ShareLink) {


    }


    /**
     * Encodes the cover as a JPEG at quality 85 into a byte array; use closes the stream after the
     * bytes are copied out.
     */
    private fun compressThumb(bitmap: Bitmap): ByteArray {
        return ByteArrayOutputStream().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it)
            it.toByteArray()
        }
    }

    private fun sendRequest(req: BaseReq) {
        api.sendReq(req)
    }

    /**
     * The scene is taken as a parameter, so each request uses the value current when its share
     * method runs.
     */
    private fun buildRequest(msg: WXMediaMessage, scene: Int): SendMessageToWX.Req {
        val req = SendMessageToWX.Req()
        req.message = msg
        req.scene = scene
        return req
    }
    
    
}
