/*
 * Holds the sharing state in one process-wide object: a target platform, a single piece of content
 * and a result callback, set through chained setters before share(activity) runs. share() creates
 * a WxShare for the two WeChat targets, setting the timeline scene when needed, then passes each
 * non-null content field to the matching Share method. Every content setter first clears all
 * content, so only the most recently set item is shared. The state persists between calls, so an
 * earlier type or content stays in effect until it is overwritten.
 */
package ai.ling.luka.app.share

import ai.ling.luka.app.share.model.ShareAudio
import ai.ling.luka.app.share.model.ShareImage
import ai.ling.luka.app.share.model.ShareLink
import ai.ling.luka.app.share.model.ShareText
import ai.ling.luka.app.share.model.ShareVideo
import ai.ling.luka.app.share.model.ShareWeb
import android.app.Activity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * 多内容多终端分享器</br>
 *
 * 使用本类进行分享操作，调用顺序：</br>
 *
 * 1. setShareType: 设置分享终端</br>
 * 2. setXxxContent: 设置分享内容</br>
 * 3. setResultCallback: 设置分享结果回调</br>
 * 4. share: 开启分享</br>
 *
 */
object ShareBuilder {

    /**
     * At most one of these six fields is non-null, because each content setter calls resetContent
     * before it assigns.
     */
    private var textContent: ShareText? = null
    private var imageContent: ShareImage? = null
    private var audioContent: ShareAudio? = null
    private var videoContent: ShareVideo? = null
    private var webContent: ShareWeb? = null
    private var linkContent: ShareLink? = null

    /**
     * This is rebuilt on each share() call, so no WxShare or scene carries over from an earlier
     * share.
     */
    private var shareImpl: Share? = null
    private var resultCallback: Share.ShareCallback? = null
    private var shareType: Share.TYPE = Share.TYPE.NONE

    fun getResultCallback(): Share.ShareCallback? = resultCallback

    fun setResultCallback(resultCallback: Share.ShareCallback): ShareBuilder {
        this.resultCallback = resultCallback
        return this
    }

    /**
     * 分享音频
     */
    fun setAudioContent(audio: ShareAudio): ShareBuilder {
        resetContent()
        audioContent = audio
        return this
    }


    /**
     * 分享视频
     */
    fun setVideoContent(video: ShareVideo): ShareBuilder {
        resetContent()
        videoContent = video
        return this
    }

    /**
     * 分享网页
     */
    fun setWebContent(web: ShareWeb): ShareBuilder {
        resetContent()
        webContent = web
        return this
    }

    /**
     * 设置分享终端类型
     */
    fun setShareType(shareType: Share.TYPE): ShareBuilder {
        if (this.shareType != shareType) {
            this.shareType = shareType
        }
        return this
    }


    /**
     * 分享
     */
    fun share(activity: Activity) {

        shareImpl = null
        // QQ, QQ_ZONE, WEIBO and NONE leave shareImpl null, so every ?. call below is skipped and
        // nothing is sent or reported.
        when (shareType) {
            Share.TYPE.WX -> {
                shareWxSession(activity)
            }
            Share.TYPE.WX_TIMELINE -> {
                shareWxTimeline(activity)
            }
            Share.TYPE.QQ -> {}
            Share.TYPE.QQ_ZONE -> {}
            else -> {}
        }

        textContent?.let {
            shareImpl?.shareText(it)
        }

        imageContent?.let {
            shareImpl?.shareImage(it)
        }

        audioContent?.let {
            shareImpl?.shareAudio(it)
        }

        videoContent?.let {
            shareImpl?.shareVideo(it)
        }

        webContent?.let {
            shareImpl?.shareWeb(it)
        }

        linkContent?.let {
            shareImpl?.shareLink(it)
        }
    }



    private fun shareWxSession(activity: Activity) {
        shareImpl = WxShare(activity.applicationContext)
    }

    private fun shareWxTimeline(activity: Activity) {
        val wxShare = WxShare(activity.applicationContext)
        // A fresh WxShare targets a chat session, so only the timeline target needs the scene
        // changed here.
        wxShare.setScene(SendMessageToWX.Req.WXSceneTimeline)
        shareImpl = wxShare
    }


    private fun resetContent() {
        textContent = null
        imageContent = null
        audioContent = null
        videoContent = null
        webContent = null
        linkContent = null
    }

}
