/*
 * Defines the contract each platform sharer implements: one method per content kind, each taking a
 * model object, plus an enum of target platforms and a result callback interface. ShareBuilder
 * picks an implementation by TYPE and calls the method matching its content.
 */
package ai.ling.luka.app.share

import ai.ling.luka.app.share.model.ShareAudio
import ai.ling.luka.app.share.model.ShareImage
import ai.ling.luka.app.share.model.ShareLink
import ai.ling.luka.app.share.model.ShareText
import ai.ling.luka.app.share.model.ShareVideo
import ai.ling.luka.app.share.model.ShareWeb

/**
 * 分享接口</br>
 */
interface Share {
    enum class TYPE {
        //微信聊天会话
        WX,
        //微信朋友圈
        WX_TIMELINE,
        //QQ聊天会话
        QQ,
        //QQ空间
        QQ_ZONE,
        //微博
        WEIBO,
        /**
         * This is ShareBuilder's default target; share() creates no implementation for it, so
         * nothing is sent.
         */
        NONE
    }

    /**
     * 分享结果回调
     */
    interface ShareCallback {
        fun onSuccess()
        fun onFailure()
    }
    /**
     * 分享文本
     */
    fun shareText(text: ShareText)

    /**
     * 分享图片
     */
    fun shareImage(image: ShareImage)

    /**
     * 分享声音
     */
    fun shareAudio(audio: ShareAudio)

    /**
     * 分享视频
     */
    fun shareVideo(video: ShareVideo)

    /**
     * 分享网页文件
     */
    fun shareWeb(web: ShareWeb)

    /**
     * 分享链接
     */
    fun shareLink(link: ShareLink)
}
