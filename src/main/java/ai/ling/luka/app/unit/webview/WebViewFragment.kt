/*
 * Hosts a web page in an AgentWeb-managed BridgeWebView and exposes native functions that the page
 * calls by name through the JS bridge. initViews reads the URL and title from the fragment
 * arguments, builds the web view with an extended user agent and starts loading. It then registers
 * the handlers. After each page finish, the web view client asks the page for its share channels
 * and wires them into WebViewActivity. Handlers parse the JSON payload with Gson, do the native
 * work (dialogs, toasts, clipboard, image saving, scanning, IM messages) and reply through the
 * JsCallback, mostly with a BaseReturnEntity whose code is 0, 1 or -1. Share data and the pending
 * scan callback live in fields between calls, so a later share or activity result uses whatever
 * the page sent last.
 */
package ai.ling.luka.app.unit.webview

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.ImMessageManager
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.jsbridge.AlertEntity
import ai.ling.luka.app.repo.entity.jsbridge.BaseContentEntity
import ai.ling.luka.app.repo.entity.jsbridge.BaseImEntity
import ai.ling.luka.app.repo.entity.jsbridge.BaseReturnEntity
import ai.ling.luka.app.repo.entity.jsbridge.BaseTypeEntity
import ai.ling.luka.app.repo.entity.jsbridge.BaseUrlEntity
import ai.ling.luka.app.repo.entity.jsbridge.DialogEntity
import ai.ling.luka.app.repo.entity.jsbridge.JsPushStoryEntity
import ai.ling.luka.app.repo.entity.jsbridge.JsUserInfo
import ai.ling.luka.app.repo.entity.jsbridge.ShareDataFromH5
import ai.ling.luka.app.repo.entity.jsbridge.ShareInfo
import ai.ling.luka.app.repo.entity.jsbridge.ShareResult
import ai.ling.luka.app.share.Share
import ai.ling.luka.app.share.ShareBuilder
import ai.ling.luka.app.share.model.ShareAudio
import ai.ling.luka.app.share.model.ShareVideo
import ai.ling.luka.app.share.model.ShareWeb
import ai.ling.luka.app.unit.commonscan.CommonScanActivity
import ai.ling.luka.app.unit.commonscan.CommonScanKeys
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.BottomShareDialog
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import ai.ling.luka.app.view.dialog.CenterLukaDialog
import ai.ling.luka.app.view.jsbridge.BridgeWebChromeClient
import ai.ling.luka.app.view.jsbridge.BridgeWebView
import ai.ling.luka.app.view.jsbridge.BridgeWebViewClient
import ai.ling.luka.app.view.jsbridge.JsCallback
import ai.ling.luka.app.view.jsbridge.JsHandler
import ai.ling.nim.ImManager
import ai.ling.nim.luka.entity.PushStoryEntity
import ai.ling.repo.util.JsonUtils
import ai.ling.skel.utils.ImageSaver
import ai.ling.skel.utils.Logger
import ai.ling.audio.Receipt
import ai.ling.audio.TTMessage
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.ClipboardManager
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.gson.Gson
import com.just.library.AgentWeb
import com.just.library.ChromeClientCallbackManager
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.verticalLayout

/**
 * Needs arguments holding WebViewExtraKeys.keyUrl and keyTitle, because initViews dereferences
 * arguments with !!, so a fragment created without arguments throws there.
 */
class WebViewFragment : BaseFragment() {

    /**
     * Request code for CommonScanActivity. onActivityResult only treats a result with this code as
     * the answer to the scanCode handler.
     */
    private val scanRequestCode = 100000

    /**
     * Set from the arguments in initViews and also used as the link or tag when sharing. It stays
     * the initial URL, not the address the web view shows after navigating.
     */
    private var targetUrl: String? = ""

    /**
     * Title from the arguments. When it is not blank it overrides the page's own title in the
     * title bar.
     */
    private var title: String? = ""

    /**
     * Nothing in this class sets it to false, so buildUserAgent always appends its suffix.
     */
    private var appendUserAgent = true

    /**
     * agentWeb and webView are assigned in initViews. goBack, onResume, onPause and every handler
     * read them, so none of these may run before initViews.
     */
    private lateinit var agentWeb: AgentWeb
    private lateinit var webViewContainer: LinearLayout
    private lateinit var webView: BridgeWebView
    /**
     * Both dialogs are created on first use and then reused. Each new alert or dialog call
     * overwrites the content and click handlers, so a tap answers only the latest page callback.
     */
    private var alertDialog: CenterLukaDialog? = null
    private var commonDialog: CenterCommonDialog? = null
    /**
     * Holds the scanCode callback until onActivityResult. A second scan request replaces it, and
     * it stays set after being answered.
     */
    private var jsCallback: JsCallback? = null

    /**
     * One Gson instance both parses handler payloads and serializes every reply sent back to the
     * page.
     */
    val gson = Gson()

    // Once a page has finished loading, ask it for its share channels and hand them to the hosting activity
    private val webViewClient by lazy {
        BridgeWebViewClient(webView).apply {
            setOnPageFinishedListener(object : BridgeWebViewClient.OnPageFinishedListener {
                override fun onPageFinished(view: WebView?, url: String?) {
                    val activity = this@WebViewFragment.activity
                    // Only a WebViewActivity host has the share button and channel fields. Under
                    // any other host the page is never asked for channels.
                    if (activity != null && activity is WebViewActivity) {
                        // Runs after every page finish, so each navigation asks again and replaces
                        // the activity's channel list, even with an empty one. The share button is
                        // only ever shown here, never hidden.
                        requestShareChannels { data ->
                            if (data.isNotEmpty()) {
                                activity.showShareButton()
                            }
                            activity.shareChannels = data
                            // The listener closes over this fragment, so picking a channel in the
                            // activity shares the shareInfo stored by the latest loadShareChannels
                            // reply.
                            activity.shareChannelListener = { shareWithChannel(it) }
                        }
                    }
                }
            })
        }
    }

    init {
        // The view is just a relative layout wrapping a vertical container. AgentWeb later inserts
        // its web view into webViewContainer.
        viewGenerator = {
            relativeLayout {
                webViewContainer = verticalLayout {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                }
            }
        }
    }

    fun getTitle() = title

    /**
     * Back first walks the web history. Once there is no history left, the whole hosting activity
     * finishes.
     */
    fun goBack() {
        if (agentWeb.getWebCreator().get().canGoBack()) {
            agentWeb.back()
        } else {
            activity!!.finish()
        }
    }

    override fun initViews() {
        super.initViews()
        // getString returns null when the key is absent, which leaves targetUrl null and makes
        // link shares fall back to an empty string.
        targetUrl = arguments!!.getString(WebViewExtraKeys.keyUrl)
        logInfo(this, "targetUrl si ${targetUrl}")
        title = arguments!!.getString(WebViewExtraKeys.keyTitle)
        // This setting is static, so it enables remote debugging for every WebView in the process,
        // not only this one.
        WebView.setWebContentsDebuggingEnabled(true)
        // Order matters in this chain: the web view and clients are set before createAgentWeb, and
        // go(targetUrl) starts the load before initJsHandlers registers the bridge functions.
        agentWeb = AgentWeb.with(activity)
            .setAgentWebParent(webViewContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .defaultProgressBarColor()
            .setReceivedTitleCallback(object : ChromeClientCallbackManager.ReceivedTitleCallback {
                // The title parameter is the page's title and shadows the field, while getTitle()
                // reads the field. Example: with the argument title "Help", the bar shows "Help"
                // whatever the page says. With a blank argument, a page titled "FAQ" shows "FAQ",
                // and a null page title gives an empty bar.
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    val activity = this@WebViewFragment.activity
                    if (activity != null && activity is BaseActivity) {
                        activity.titleBar.setTitleText(if (!getTitle().isNullOrBlank()) {
                            getTitle()!!
                        } else { title ?: "" })
                    }
                }
            })
            .setWebView(BridgeWebView(activity!!).apply {
                // clearCache(true) also deletes the disk cache files, which all of the app's
                // WebViews share.
                clearCache(true)
                // The suffix is appended to the default user agent rather than replacing it. Its
                // leading space keeps the two parts apart.
                settings.userAgentString += buildUserAgent()
                settings.javaScriptEnabled = true;// 设置能够解析Javascript
                settings.javaScriptCanOpenWindowsAutomatically = true;
                settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL;
                settings.cacheMode = WebSettings.LOAD_DEFAULT //根据cache-control决定是否从网络上取数据。
                settings.setBlockNetworkImage(false)
                settings.loadsImagesAutomatically = true //支持自动加载图片
                // Keeps the created view in the field so that the handlers and the page-finished
                // listener can call registerHandler and callHandler on it directly.
                webView = this
            })
            .setWebViewClient(webViewClient)
            .setWebChromeClient(BridgeWebChromeClient())
            .createAgentWeb()
            .ready()
            .go(targetUrl)
        initJsHandlers()
    }

    // Device details go into the user agent unless the user has no robot (machi builds always send them)
    private fun buildUserAgent() : String {
        if (!appendUserAgent) {
            return ""
        }
        // robot may be null. In that case the fields below stay empty and become "unknown", except
        // deviceType, which stays empty unless this is a machi build.
        val robot = UserRepository.instance.robot
        var robotMode: String? = ""
        var romVersion: String? = ""
        var deviceType: String? = ""
        var version: String? = ""
        robot?.run {
            robotMode = model
            // The app version is only read when a robot exists. Without a robot it becomes
            // "unknown" below.
            version = UserRepository.instance.getVersion() ?: "0.0.0"
            romVersion = this.romVersion
            deviceType = if (PbrApplication.isMachi) {
                "machi"
            } else {
                this.deviceType
            }
        }
        // Repeats the machi override so that it also applies when robot is null.
        if (PbrApplication.isMachi) {
            deviceType = "machi"
        }
        if (robotMode.isNullOrBlank()) {
            robotMode = "unknown"
        }
        if (version.isNullOrBlank()) {
            version = "unknown"
        }
        if (romVersion.isNullOrBlank()) {
            romVersion = "unknown"
        }
        // Example: a non-machi user whose robot has model M1 and ROM 2.1, with app version 3.0,
        // gets " Luka/1.0.4 (DeviceType/…; Model/M1; Rom/2.1; App/3.0; Locale/…;
        // CurrentCountryCode/…)". A non-machi user without robots gets only the Locale and
        // CurrentCountryCode parts.
        val appendAgent = if (UserRepository.instance.hasNoRobots() && !PbrApplication.isMachi) {
            " Luka/1.0.4 " + "(" +
                    "Locale/${ApiClient.acceptLanguage}; " +
                    "CurrentCountryCode/${ApiClient.region}" +
                    ")"
        } else {
            " Luka/1.0.4 " +
                    "(" +
                        "DeviceType/$deviceType; " +
                        "Model/$robotMode; " +
                        "Rom/$romVersion; " +
                        "App/$version; " +
                        "Locale/${ApiClient.acceptLanguage}; " +
                        "CurrentCountryCode/${ApiClient.region}" +
                    ")"
        }
        logInfo(this, "appendAgent $appendAgent")
        return appendAgent
    }

    /**
     * Only forwards to loadShareChannels. The callback never runs if the page does not answer or
     * its reply fails to parse.
     */
    private fun requestShareChannels(callback: (List<BottomShareDialog.ShareChannel>) -> Unit) {
        loadShareChannels(callback)
    }

    override fun onResume() {
        super.onResume()
        // The web lifecycle resumes after the fragment does, and onPause below pauses it before
        // the fragment pauses, so the web view is active only while the fragment is.
        agentWeb.getWebLifeCycle().onResume()
    }

    override fun onPause() {
        agentWeb.getWebLifeCycle().onPause()
        super.onPause()
    }

    /**
     * Each handler name below is a string contract with the page's JavaScript. Renaming one breaks
     * the pages that call it.
     */
    private fun initJsHandlers() {
        registerAlertHandler()
        registerToastHandler()
        registerDialogHandler()
        registerLogHandler()
        registerClipboardHandler()
        registerSaveImageHandler()
        registerScanCodeHandler()
        registerSendImHandler()
        registerPushStoryHandler()
        registerUserInfoHandler()
        registerDismissHandler()
        registerUsersMeHandler()
    }

    private fun registerDismissHandler() {
        // The activity is finished first and the reply is sent afterwards. When no activity is
        // attached, the page gets no reply.
        webView.registerHandler("dismiss", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val activity = this@WebViewFragment.activity
                activity?.run {
                    finish()
                    callback.respond(gson.toJson(BaseReturnEntity(0, "")))
                }
            }
        })
    }

    private fun loadShareChannels(callback: (List<BottomShareDialog.ShareChannel>) -> Unit) {
        val channels = mutableListOf<BottomShareDialog.ShareChannel>()
        // Calls the page's own "wxShare" function with an empty JSON object. The page answers with
        // its channel names and the share content.
        webView.callHandler("wxShare", gson.toJson(Empty()), object : JsCallback {
            override fun respond(data: String) {
                Logger.info("share channels: $data")
                try {
                    val result = JsonUtils.gson.fromJson<ShareDataFromH5>(data, ShareDataFromH5::class.java)
                    // Unknown channel names are skipped. The entries follow the page's order, and
                    // a name listed twice gives two entries.
                    result.shareChannels.forEach {
                        when(it) {
                            "wx_app" -> channels.add(
                                    BottomShareDialog.ShareChannel(
                                            this@WebViewFragment.str(R.string.global_common_share_weixin),
                                            R.drawable.icon_share_weixin,
                                            Share.TYPE.WX
                                    )
                            )
                            "qq" -> channels.add(
                                    BottomShareDialog.ShareChannel(
                                            this@WebViewFragment.str(R.string.global_common_share_qq),
                                            R.drawable.icon_share_qq,
                                            Share.TYPE.QQ
                                    )
                            )
                            "weibo" -> channels.add(
                                    BottomShareDialog.ShareChannel(
                                            this@WebViewFragment.str(R.string.global_common_share_weibo),
                                            R.drawable.icon_share_weibo,
                                            Share.TYPE.WEIBO
                                    )
                            )
                            "qq_zone" -> channels.add(
                                    BottomShareDialog.ShareChannel(
                                            this@WebViewFragment.str(R.string.global_common_share_qq_zone),
                                            R.drawable.icon_share_qq_zone,
                                            Share.TYPE.QQ_ZONE
                                    )
                            )
                            "wx_timeline" -> channels.add(
                                    BottomShareDialog.ShareChannel(
                                            this@WebViewFragment.str(R.string.global_common_share_weixin_timeline),
                                            R.drawable.icon_share_weixin_timeline,
                                            Share.TYPE.WX_TIMELINE
                                    )
                            )
                        }
                    }
                    // shareInfo is stored before the callback runs, so it is in place when a
                    // channel is picked later.
                    shareInfo = result.shareInfo
                    callback(channels)
                } catch (T: Throwable) {
                    Logger.error(T.message)
                }
            }
        })
    }

    private var shareInfo: ShareInfo? = null

    /**
     * Picks the content by the flags in shareInfo, checked in the order link, audio, video. If no
     * flag is set, only the share type and result callback are set and nothing starts a share.
     */
    private fun shareWithChannel(channel: BottomShareDialog.ShareChannel) {
        if (shareInfo == null) {
            Logger.info("分享数据为空")
            return
        }
        shareInfo?.run {
            if (isLink) {
                // Link shares point at the fragment's initial URL, not at the content's dataUrl.
                val web = ShareWeb(targetUrl?:"").apply {
                    title = this@run.title?:""
                    description = desc?:""
                    link = thumb?:""
                }
                // Sharing itself starts from the image callback, once the thumbnail bitmap is
                // ready. If the image never loads, onResourceReady is not called and nothing is
                // shared.
                Glide.with(activity)
                        .load(thumb)
                        .asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                web.cover = resource
                                ShareBuilder.share(activity!!)
                            }
                        })
                ShareBuilder.setWebContent(web)
            } else if (isAudio) {
                // Audio and video use dataUrl as the media address and carry the page URL as their
                // tag.
                val audio = ShareAudio(dataUrl?:"").apply {
                    title = this@run.title?:""
                    description = desc?:""
                    tag = targetUrl?:""
                    link = thumb?:""
                }
                Glide.with(activity)
                        .load(thumb)
                        .asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                audio.cover = resource
                                ShareBuilder.share(activity!!)
                            }
                        })
                ShareBuilder.setAudioContent(audio)
            } else if (isVideo) {
                val video = ShareVideo(dataUrl?:"").apply {
                    title = this@run.title?:""
                    description = desc?:""
                    tag = targetUrl?:""
                    link = thumb?:""
                }
                Glide.with(activity)
                        .load(thumb)
                        .asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                video.cover = resource
                                ShareBuilder.share(activity!!)
                            }
                        })
                ShareBuilder.setVideoContent(video)
            }

            // The same share type and result callback apply whichever content was chosen above. On
            // success the page is told through shareFinish with code 0.
            ShareBuilder.setShareType(channel.channel)
                    .setResultCallback(object : Share.ShareCallback {
                        override fun onSuccess() {
                            ToastHelper.show(str(R.string.global_common_share_succeed))
                            notifyShareResult(ShareResult(0))
                        }

                        override fun onFailure() {

                        }
                    })
        }
    }

    private fun notifyShareResult(result: ShareResult) {
        // The page's answer to shareFinish is only logged.
        webView.callHandler("shareFinish", gson.toJson(result), CallbackLogger)
    }

    private fun registerUsersMeHandler() {
        webView.registerHandler("getUsersMe", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                UserRepository.instance.fetchUserData()
                // fetchUserData is called first, and the reply is built from the userData held
                // right after that call. For pages whose host is not the API host, it serializes
                // as JSON null.
                callback.respond(gson.toJson(UserRepository.instance.userData.takeIf { isOwnPage() }))
            }
        })
    }


    /** The user's data and token are handed only to pages of the app's own server. */
    private fun isOwnPage() = Uri.parse(webView.url ?: "").host == Uri.parse(ApiClient.baseUrl).host

    private fun registerUserInfoHandler() {
        webView.registerHandler("getUserInfo", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val userInfo = UserRepository.instance.user
                // userId is sent to every page, but the token only to own pages; other pages get
                // an empty string. Example: a page on another host receives the user's id with
                // token "".
                val userId = userInfo?.userId ?: ""
                val token = if (isOwnPage()) ApiClient.bearerToken else ""
                Logger.info("user info for h5: userId=$userId")
                callback.respond(gson.toJson(JsUserInfo(userId, token)))
            }
        })
    }

    private fun registerAlertHandler() {
        webView.registerHandler("alert", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val alertEntity = gson.fromJson(data, AlertEntity::class.java)
                if (alertDialog == null) {
                    alertDialog = CenterLukaDialog()
                }
                alertDialog?.closeVisible = false
                // The button text falls back to the localized confirm string when btnText is null
                // or blank. A tap on the button dismisses the dialog and replies with code 1.
                alertDialog?.buttonText = alertEntity.btnText.takeIf { !it.isNullOrBlank() } ?: this@WebViewFragment.str(R.string.global_common_confirm)
                alertDialog?.contentGravity = Gravity.CENTER_HORIZONTAL
                alertDialog?.content = alertEntity.content
                alertDialog?.onButtonClick = {
                    alertDialog?.dismiss()
                    callback.respond(gson.toJson(BaseReturnEntity(1, "")))
                }

                // The same dialog instance is reconfigured on every call, so its content and click
                // handler belong to the most recent alert.
                alertDialog?.showSafely(fragmentManager)
            }

        })
    }

    private fun registerToastHandler() {
        webView.registerHandler("toast", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val baseContent = gson.fromJson(data, BaseContentEntity::class.java)
                ToastHelper.show(baseContent.content, 1)
                // Replies with code 0 as soon as the toast is shown, not when it disappears.
                callback.respond(gson.toJson(BaseReturnEntity(0, "")))
            }
        })
    }

    private fun registerDialogHandler() {
        webView.registerHandler("dialog", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val dialogEntity = gson.fromJson(data, DialogEntity::class.java)
                if (commonDialog == null) {
                    commonDialog = CenterCommonDialog()
                }
                // Cancel replies with code 0 and confirm with code 1, so the page tells the choice
                // apart by the code. Both button texts fall back to localized defaults when blank.
                commonDialog?.cancelText = dialogEntity.negBtnText.takeIf { !it.isNullOrBlank() } ?: this@WebViewFragment.str(R.string.global_common_cancel)
                commonDialog?.confirmText = dialogEntity.posBtnText.takeIf { !it.isNullOrBlank() } ?: this@WebViewFragment.str(R.string.global_common_confirm)
                commonDialog?.onCancelClick = {
                    commonDialog?.dismiss()
                    callback.respond(gson.toJson(BaseReturnEntity(0, "")))
                }
                commonDialog?.onConfirmClick = {
                    commonDialog?.dismiss()
                    callback.respond(gson.toJson(BaseReturnEntity(1, "")))
                }
                commonDialog?.content = dialogEntity.content

                commonDialog?.showSafely(fragmentManager)
            }
        })
    }

    private fun registerLogHandler() {
        webView.registerHandler("log", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val baseContent = gson.fromJson(data, BaseContentEntity::class.java)
                // Page messages go to the debug log, and each call is acknowledged with code 0.
                Logger.debug(baseContent.content)
                callback.respond(gson.toJson(BaseReturnEntity(0, "")))
            }
        })
    }

    private fun registerClipboardHandler() {
        webView.registerHandler("copyToClipBoard", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val baseContent = gson.fromJson(data, BaseContentEntity::class.java)
                // Uses the older android.text.ClipboardManager text property. activity!! throws if
                // the fragment is detached when the page calls.
                val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.text = baseContent.content
                ToastHelper.show(this@WebViewFragment.str(R.string.global_common_succeed_copy_to_clipboard), 1)
                callback.respond(gson.toJson(BaseReturnEntity(0, "")))
            }
        })
    }

    private fun registerSaveImageHandler() {
        webView.registerHandler("saveImage", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val baseUrlEntity  = gson.fromJson(data, BaseUrlEntity::class.java)
                // Glide's get() blocks, so the download runs on a new plain thread. Saving the
                // image and replying switch back to the UI thread.
                Thread(object : Runnable {
                    override fun run() {
                        try {
                            val resource = Glide.with(activity)
                                    .load(baseUrlEntity.url)
                                    .asBitmap()
                                    .into(Int.MIN_VALUE, Int.MIN_VALUE)
                                    .get() as Bitmap
                            // The activity is read again after the download, because the fragment
                            // may have been detached meanwhile. In that case no reply is sent.
                            val activity = activity
                            if (activity != null) {
                                activity.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        ImageSaver.save(this@WebViewFragment.activity!!, resource, object : ImageSaver.ImageSaveCallback {
                                            override fun onResult(result: Boolean) {
                                                // Success replies with code 0 and failure with -1,
                                                // each followed by a matching toast.
                                                val tips = if (result) {
                                                    callback.respond(gson.toJson(BaseReturnEntity(0, "")))
                                                    resources.getString(R.string.operation_button_save_to_gallery_succeed)
                                                } else {
                                                    callback.respond(gson.toJson(BaseReturnEntity(-1, "")))
                                                    resources.getString(R.string.operation_button_save_to_gallery_failed)
                                                }
                                                ToastHelper.show(tips, 0)
                                            }
                                        })
                                    }
                                })
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            activity?.runOnUiThread {
                                callback.respond(gson.toJson(BaseReturnEntity(-1, "")))
                                ToastHelper.show(this@WebViewFragment.str(R.string.operation_button_save_to_gallery_failed), 0)
                            }
                        }

                    }
                }).start()
            }
        })
    }

    private fun registerPushStoryHandler() {
        webView.registerHandler("pushStory", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val entity  = gson.fromJson(data, JsPushStoryEntity::class.java)
                val pushStory = PushStoryEntity()
                pushStory.url = entity.url
                pushStory.id = entity.id
                pushStory.name = entity.name
                // Copies url, id and name into an IM push entity and sends it to the robot's
                // account. accid is null when the user has no robot.
                ImMessageManager.sendPushList(UserRepository.instance.robot?.accid, listOf(pushStory), object : ImManager.SendCallback {
                    override fun onSendSuccess(raw: TTMessage) {
                        // A delivered message is not enough on its own. The receipt in raw.value
                        // is parsed, and an error flag there turns the reply into -1 with the
                        // receipt's message.
                        val receipt = JsonUtils.gson.fromJson<Receipt>(raw.value, Receipt::class.java)
                        if (receipt.isErrorOccurred) {
                            ToastHelper.show(ImMessageManager.getErrorDesc(false))
                            callback.respond(gson.toJson(BaseReturnEntity(-1, receipt.msg)))
                        } else {
                            ToastHelper.show(str(R.string.story_album_toast_pushed_succeed))
                            callback.respond(gson.toJson(BaseReturnEntity(0, "")))
                        }
                    }

                    override fun onSendFailure(raw: TTMessage, code: Int, msg: String?) {
                        ToastHelper.show(str(R.string.story_album_toast_pushed_failed))
                        callback.respond(gson.toJson(BaseReturnEntity(-1, msg ?: "")))
                    }
                })
            }
        })
    }

    private fun registerSendImHandler() {
        webView.registerHandler("sendIm", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val entity  = gson.fromJson(data, BaseImEntity::class.java)
                // Only the types "emotion" and "text" are handled. Any other type gets no reply,
                // so the page's callback never fires.
                if (TextUtils.equals("emotion", entity.type)) {
                    // The emotion event is reported before sending, with the content as the
                    // emotion id. The text event below is reported just after its send is started.
                    AnalysisTracker.reportPoolEvent(AnalysisEventPool.EmotionSend, Pair(AnalysisTracker.emotionId, entity.content))
                    ImMessageManager.sendEmotion(UserRepository.instance.robot?.accid, entity.content, object : ImManager.SendCallback {
                        override fun onSendSuccess(raw: TTMessage) {
                            val receipt = JsonUtils.gson.fromJson<Receipt>(raw.value, Receipt::class.java)
                            if (receipt.isErrorOccurred) {
                                ToastHelper.show(ImMessageManager.getErrorDesc(false))
                                callback.respond(gson.toJson(BaseReturnEntity(-1, receipt.msg)))
                            } else {
                                ToastHelper.show(this@WebViewFragment.str(R.string.im_hint_send_succeed))
                                callback.respond(gson.toJson(BaseReturnEntity(0, "")))
                            }
                        }

                        override fun onSendFailure(raw: TTMessage, code: Int, msg: String?) {
                            ToastHelper.show(this@WebViewFragment.str(R.string.im_hint_send_failed))
                            callback.respond(gson.toJson(BaseReturnEntity(-1, msg ?: "")))
                        }
                    })
                }
                if (TextUtils.equals("text", entity.type)) {
                    ImMessageManager.sendChat(UserRepository.instance.robot?.accid, entity.content, object : ImManager.SendCallback {
                        override fun onSendSuccess(raw: TTMessage) {
                            val receipt = JsonUtils.gson.fromJson<Receipt>(raw.value, Receipt::class.java)
                            if (receipt.isErrorOccurred) {
                                ToastHelper.show(ImMessageManager.getErrorDesc(false))
                                callback.respond(gson.toJson(BaseReturnEntity(-1, receipt.msg)))
                            } else {
                                ToastHelper.show(this@WebViewFragment.str(R.string.im_hint_send_succeed))
                                callback.respond(gson.toJson(BaseReturnEntity(0, "")))
                            }
                        }

                        override fun onSendFailure(raw: TTMessage, code: Int, msg: String?) {
                            ToastHelper.show(this@WebViewFragment.str(R.string.im_hint_send_failed))
                            callback.respond(gson.toJson(BaseReturnEntity(-1, msg ?: "")))
                        }
                    })
                    AnalysisTracker.reportPoolEvent(AnalysisEventPool.TextSend)
                }
            }
        })
    }

    private fun registerScanCodeHandler() {
        webView.registerHandler("scanCode", object : JsHandler {
            override fun handle(data: String, callback: JsCallback) {
                val baseEntity  = gson.fromJson(data, BaseTypeEntity::class.java)
                // Any type other than "bar", including null, opens the QR scanner.
                val type = if (baseEntity.type == "bar") {
                    CommonScanKeys.barCodeType
                } else {
                    CommonScanKeys.qrCodeType
                }
                val intent = Intent(activity, CommonScanActivity::class.java)
                intent.putExtra(CommonScanKeys.keyScanType, type)
                startActivityForResult(intent, scanRequestCode)
                // Keeps the callback so that onActivityResult can answer it once the scanner
                // returns.
                jsCallback = callback
            }
        })
    }

    /**
     * Shared callback for calls whose answer from the page is only logged.
     */
    private object CallbackLogger : JsCallback {
        override fun respond(data: String) {
            Logger.info("callbackResult: $data")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the scan request code is handled here. RESULT_OK replies with code 0 and the
        // scanned string, or an empty string if none is present. Any other result, such as a
        // cancel, replies with -1.
        if (requestCode == scanRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                jsCallback?.respond(gson.toJson(BaseReturnEntity(0, data?.extras?.getString(CommonScanKeys.resultCode) ?: "")))
            } else {
                jsCallback?.respond(gson.toJson(BaseReturnEntity(-1, "")))
            }
        }
    }

}
