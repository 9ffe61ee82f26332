/*
 * Runs a chat screen: a title bar, a message list and a bottom input bar that sends text, emotions
 * and held-to-talk voice recordings. Every outgoing item is added as a model in the SENDING state
 * through RecycleviewHelper, followed by a scroll to the bottom. Incoming text, audio and emotion
 * notifications first look up the sender's avatar through ChatMessageSender and are then added the
 * same way. History loads behind a loading dialog once the audio and storage permissions are
 * settled. RecycleviewHelper must be given the RecyclerView and its binders before anything is
 * added, and the shared helpers are reset in onDestroy.
 */
package ai.ling.luka.app.unit.weichat

import ai.ling.audio.NImRecordHelper
import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.constant.Spacing
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.weichat.holder.AudioChatViewBinder
import ai.ling.luka.app.unit.weichat.holder.DeviceStateTipViewBinder
import ai.ling.luka.app.unit.weichat.holder.EmotionChatViewBinder
import ai.ling.luka.app.unit.weichat.holder.OtherAudioBinder
import ai.ling.luka.app.unit.weichat.holder.OtherEmotionBinder
import ai.ling.luka.app.unit.weichat.holder.OtherTextBinder
import ai.ling.luka.app.unit.weichat.holder.TextBinder
import ai.ling.luka.app.unit.weichat.holder.TimeTextBinder
import ai.ling.luka.app.unit.weichat.model.AudioChatModel
import ai.ling.luka.app.unit.weichat.model.DeviceStateTipModel
import ai.ling.luka.app.unit.weichat.model.EmotionChatModel
import ai.ling.luka.app.unit.weichat.model.OtherAudioChatModel
import ai.ling.luka.app.unit.weichat.model.OtherEmotionChatModel
import ai.ling.luka.app.unit.weichat.model.OtherTextChatModel
import ai.ling.luka.app.unit.weichat.model.State
import ai.ling.luka.app.unit.weichat.model.TextChatModel
import ai.ling.luka.app.unit.weichat.model.TimeText
import ai.ling.luka.app.utils.CacheUtils
import ai.ling.luka.app.utils.ChatMessageSender
import ai.ling.luka.app.utils.SoftKeyboardWatcher
import ai.ling.luka.app.view.GuideMessage
import ai.ling.luka.app.view.WeiChatBottom
import ai.ling.luka.app.view.dialog.LoadingDialog
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import ai.ling.nim.ImManager
import ai.ling.nim.luka.entity.CustomMessage
import ai.ling.nim.luka.entity.EmotionMessage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.backgroundColor

class WeichatActivity : BaseActivity() {
    private lateinit var recycleView: RecyclerView
    private lateinit var weiChatBottom: WeiChatBottom
    /**
     * Guards the loading dialog so it is shown at most once until hidden. Both the history
     * callback and the 2000 ms timer in loadHistory call hideLoading, and this flag turns the
     * later call into a no-op.
     */
    private var isLoadingShown: Boolean = false
    private val permissionArray: Array<String> by lazy {
        createPermissionArray()
    }
    /**
     * Matched in onRequestPermissionsResult to tell this activity's request apart from others.
     */
    private val permissionRequestCode = 1
    private val softKeyboardStateHelper: SoftKeyboardWatcher by lazy {
        SoftKeyboardWatcher(this)
    }
    private val recordDialog: RecordDialogController by lazy {
        RecordDialogController(this)
    }

    /**
     * Built on first use, which is the first setOnStart press. Recordings are AAC and capped by
     * maxTime(120). Results go to recordCallback, whose lazy value is created here at the same
     * moment.
     */
    private val recordHelper: NImRecordHelper by lazy {
        NImRecordHelper(NImRecordHelper
                .Builder(applicationContext)
                .maxTime(120)
                .recordType(NImRecordHelper.RecordType.AAC)
                .callbacks(recordCallback))
    }
    private val gson: Gson by lazy { createGson() }
    /**
     * Only onSuccess is set, so a cancelled or failed recording adds nothing to the list.
     */
    val recordCallback : NImRecordHelper.RecordCallbacks by lazy {
        createRecordCallback()
    }
    private val loadingDialog: LoadingDialog by lazy {
        createLoadingDialog(this)
    }

    private fun showLoading() {
        if (!isLoadingShown) {
            isLoadingShown = true
            loadingDialog.showDialog(fragmentManager)
        }
    }

    private fun hideLoading() {
        logInfo("showing $isLoadingShown")
        if (isLoadingShown) {
            isLoadingShown = false
            loadingDialog.dismissIfShowing()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title bar has a fixed height and the bottom bar wraps its content. The RecyclerView
        // uses height 0 with weight 1, so it takes whatever vertical space is left between them.
        verticalLayout {
            fitsSystemWindows = true
            relativeLayout {
                lparams(width = matchParent, height = dip(Spacing.TitleBar.height))
                id = View.generateViewId()
                backgroundColor = ResourceManager.color(AppColor.MAIN_THEME)
                // Pressing the left button of the title bar closes the screen.
                titleBar = BaseTitleBar(this@WeichatActivity).apply {
                    setTitleText(getAppString(R.string.app_home_button_im_machi))
                    setOnLeftClick {
                        finish()
                    }
                }
                titleBar.lparams {
                    titleBarParamsSetup()
                }
                addView(titleBar)
            }
            lparams(width = matchParent, height = matchParent)
            recycleView = customView<RecyclerView> {
                lparams {
                    recyclerLayoutParamsSetup()
                    weight = 1.0f
                }
                backgroundColor = Color.parseColor("#F8F8F8")
            }
            weiChatBottom = customView<WeiChatBottom> {
                lparams(width = matchParent, height = wrapContent)
                layoutParams.width = matchParent
                layoutParams.height = wrapContent
            }
        }
        // RecycleviewHelper must receive the RecyclerView and the model-to-binder map before any
        // send handler or history load can add items, so these calls come before the listeners are
        // wired.
        showLoading()
        RecycleviewHelper.setRecycleView(recycleView)
        registerItemBinders()
        setupSoftKeyboard()

        // Typed text is shown locally right away as SENDING, stamped with the current time. If no
        // user is loaded, an empty avatar string is used.
        weiChatBottom.setSendTextMessage{
            logInfo("string is ${UserRepository.user?.avatar}")
            RecycleviewHelper.addDataAndNotifyLastOne(TextChatModel(
                    UserRepository.user?.avatar ?: "", it, State.SENDING,
                    System.currentTimeMillis()))
            RecycleviewHelper.scrollToBottom()
        }
        // Above API 21, history loads only when both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are
        // already granted. Otherwise a request goes out and onRequestPermissionsResult decides. At
        // API 21 and below, history loads at once.
        if (Build.VERSION.SDK_INT > 21) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadHistory()
            } else {
                ActivityCompat.requestPermissions(this, permissionArray, permissionRequestCode)
            }
        } else loadHistory()

        //以下为emotion push
        weiChatBottom.emotionImg.setOnClickListener{
            // The emotion icon toggles the panel. Opening it also switches the bar to audio mode
            // and hides the keyboard, so only one of them occupies the bottom, then scrolls so the
            // last message stays visible.
            if (weiChatBottom.emotionView.visibility == View.GONE) {
                weiChatBottom.showEmotionView()
                weiChatBottom.showAudioMode()
                weiChatBottom.hideKeyboard()
                RecycleviewHelper.scrollToBottom()
            } else {
                weiChatBottom.hideEmotionView()
            }
        }
        weiChatBottom.setOnEmotionClick(emotionClickHandler())
        // Press-to-talk runs in this order: start stops any playback, opens the record dialog and
        // begins recording. Down and up then switch the dialog between the recording and
        // release-to-cancel states.
        weiChatBottom.setOnStart {
            logInfo("onStart")
            ChatAudioManager.resetPlayback()
            showDialogUi()
            recordHelper.start()
        }
        weiChatBottom.setOnDown {
            logInfo("onDown")
            showRecordingUi()
        }
        weiChatBottom.setOnUp {
            logInfo("onUp")
            showReleaseToCancelUi()
        }
        // If the dialog has counted 0 elapsed seconds, showTooShortUi cancels the recording and
        // closes the dialog after a delay, skipping the normal dismiss. Otherwise the dialog
        // closes, and the flag it decides whether the file is kept (stop) or dropped (cancel).
        weiChatBottom.setOnEnd {
            logInfo("onEnd")
            if (!hasElapsedSeconds()) {
                showTooShortUi()
                return@setOnEnd
            }
            hideRecordDialog()
            if (it) {
                recordHelper.stop()
            } else {
                recordHelper.cancel()
            }
        }
        val window = window
        // Returns false, so touches reaching the decor view are only logged and never consumed.
        window.decorView.setOnTouchListener { v: View, event: MotionEvent ->
            logInfo("setOnTouchListener return true")
            false
        }
        ImManager.getInstance().setMessageListener(WeichatMessageListener())
        // Notifications whose sender accid equals the current user's are ignored. A payload is
        // parsed only if it contains the literal "type":"emotion" substring, and a null msg fails
        // the == true test. The TypeToken keeps the generic CustomMessage<EmotionMessage> type for
        // Gson.
        ImManager.getInstance().setCustomNotificationListener { msg, fromId ->
            logInfo("msg is $msg")
            if (fromId.equals(UserRepository.getUserData()?.netease?.accid)) {
                return@setCustomNotificationListener
            }
            if (msg?.contains("\"type\":\"emotion\"") == true) {
                val customMsg = gson.fromJson<CustomMessage<EmotionMessage>>(msg, object : TypeToken<CustomMessage<EmotionMessage>>(){}.type)
                ChatMessageSender.loadAvatarUrl(fromId, emotionMessageCallback(customMsg))
            }
        }
    }

    /**
     * Loading is hidden either by the history callback or by the 2000 ms fallback posted on the
     * decor view, whichever comes first. The dialog therefore cannot stay up if history never
     * answers.
     */
    private fun loadHistory() {
        RecycleviewHelper.loadHistoryData(loadHistoryCallback())
        val timer = window
        timer.decorView.postDelayed({hideLoading()}, 2000)
    }

    private fun showDialogUi() {
        recordDialog.showDialog()
    }

    private fun hideRecordDialog() {
        recordDialog.dismiss()
    }

    private fun showRecordingUi() {
        recordDialog.showRecordingState()
    }

    private fun showReleaseToCancelUi() {
        recordDialog.showReleaseToCancel()
    }

    /**
     * Cancels the recording and shows the too-short state, then lets the dialog dismiss itself
     * after a delay instead of at once.
     */
    private fun showTooShortUi() {
        recordDialog.showTooShort()
        recordDialog.dismissDelayed()
        recordHelper.cancel()
    }

    /**
     * Rejects a recording that has not reached one counted second on the record dialog.
     */
    private fun hasElapsedSeconds(): Boolean {
        return recordDialog.elapsedSeconds > 0
    }

    /**
     * Each model class is mapped to its own binder. Own and received messages use separate pairs
     * for text, audio and emotion, plus one binder each for time labels and device state tips.
     */
    private fun registerItemBinders() {
        RecycleviewHelper.register(AudioChatModel::class.java, AudioChatViewBinder())
        RecycleviewHelper.register(DeviceStateTipModel::class.java, DeviceStateTipViewBinder())
        RecycleviewHelper.register(OtherAudioChatModel::class.java, OtherAudioBinder())
        RecycleviewHelper.register(OtherTextChatModel::class.java, OtherTextBinder())
        RecycleviewHelper.register(TextChatModel::class.java, TextBinder())
        RecycleviewHelper.register(TimeText::class.java, TimeTextBinder())
        RecycleviewHelper.register(EmotionChatModel::class.java, EmotionChatViewBinder())
        RecycleviewHelper.register(OtherEmotionChatModel::class.java, OtherEmotionBinder())
    }

    /**
     * When the keyboard opens, the emotion panel is closed and the list is scrolled so the newest
     * message stays above the keyboard.
     */
    private fun setupSoftKeyboard() {
        softKeyboardStateHelper.setSoftKeyboardStateListener(object : SoftKeyboardWatcher.SoftKeyboardStateListener {
            override fun onKeyboardShown(keyboardSize: Int) {
                RecycleviewHelper.scrollToBottom()
                weiChatBottom.hideEmotionView()
                weiChatBottom.onSoftKeyboardShown()
            }
            override fun onKeyboardHidden(keyboardSize: Int) {
                weiChatBottom.hideKeyboard()
            }
        })
    }

    /**
     * Any non-granted result closes the activity before history loads. If grantResults is null or
     * empty, the loop does nothing and history loads anyway.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            grantResults?.forEach {
                if (it != PackageManager.PERMISSION_GRANTED) {
                    finish()
                    return
                }
            }
            loadHistory()
        }
    }

    /**
     * In EDIT state, touches inside the send or emotion rectangles are taken before child views
     * see them, and every event inside those rectangles is consumed. Send fires on ACTION_UP and
     * the emotion icon on ACTION_DOWN. The rectangles are compared with the event's x and y as the
     * activity receives them, so sendLocation and emotionLocation must use that same coordinate
     * space.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {//处理type==edit ACTION——UP的点击是否在图标上
        return if (weiChatBottom.state == WeiChatBottom.State.EDIT){
            val x = ev.x.toInt()
            val y = ev.y.toInt()
            if (isPointInside(x,y,weiChatBottom.sendLocation)){
                if (ev.action == MotionEvent.ACTION_UP) {
                    weiChatBottom.clickSendIfClickable()
                }
                true
            } else if (isPointInside(x,y,weiChatBottom.emotionLocation)){
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    weiChatBottom.emotionImg.performClick()
                }
                true
            }else{
                super.dispatchTouchEvent(ev)
            }
        }else{
            super.dispatchTouchEvent(ev)
        }
    }
    private fun isPointInside(x: Int, y: Int, rect: Rect): Boolean{
        return rect.contains(x,y)
    }



    /**
     * Leaving the foreground stops chat playback.
     */
    override fun onStop() {
        super.onStop()
        ChatAudioManager.resetPlayback()
    }

    /**
     * The list helper, ChatMessageSender and the IM manager are reset only when the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        RecycleviewHelper.destory()
        CacheUtils.clearExpiredCache()
        ChatMessageSender.clear()
        ImManager.getInstance().reset()
    }

    /**
     * The same two permissions that onCreate checks before loading history.
     */
    private fun createPermissionArray() =
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun createGson() = Gson()

    private fun createLoadingDialog(context: Context) = LoadingDialog()

    /**
     * Falls back to an empty string when no user is loaded, so models never get a null avatar.
     */
    private fun myAvatar() = UserRepository.user?.avatar ?: ""

    /**
     * A kept recording (length in ms) becomes an audio message, which its binder sends.
     */
    private fun createRecordCallback() = NImRecordHelper.RecordCallbacks().apply {
        // A null file adds nothing. The recording's path and length are added as an outgoing audio
        // model in the SENDING state.
        onSuccess = { file, length, _ ->
            file?.let {
                RecycleviewHelper.addDataAndNotifyLastOne(AudioChatModel(myAvatar(), it.path, length,
                        false, State.SENDING, System.currentTimeMillis()))
                RecycleviewHelper.scrollToBottom()
            }
        }
    }

    /**
     * A tapped emotion is added as an outgoing EmotionChatModel built from the GuideMessage's
     * message text.
     */
    private fun emotionClickHandler(): (GuideMessage) -> Unit = {
        RecycleviewHelper.addDataAndNotifyLastOne(EmotionChatModel(myAvatar(), it.message, State.SENDING,
                System.currentTimeMillis()))
        RecycleviewHelper.scrollToBottom()
    }

    /**
     * Runs when history finishes loading: it hides the loading dialog and shows the newest items.
     */
    private fun loadHistoryCallback(): () -> Unit = {
        hideLoading()
        RecycleviewHelper.scrollToBottom()
    }

    /**
     * Takes the sender's avatar and shows the emotion it sent.
     */
    private fun emotionMessageCallback(customMsg: CustomMessage<EmotionMessage>): (String?) -> Unit = { url ->
        RecycleviewHelper.addDataAndNotifyLastOne(OtherEmotionChatModel(url ?: "", customMsg.value.message))
        RecycleviewHelper.scrollToBottom()
    }

    /**
     * Incoming text and voice (duration in ms, shown in seconds), each with its sender's avatar.
     */
    inner class WeichatMessageListener : ImManager.MessageListener {
        /**
         * Integer division truncates the duration: for example, 2500 ms becomes 2 s and 999 ms
         * becomes 0. The item is added only after the avatar lookup answers, with an empty string
         * when the url is null.
         */
        override fun onAudioReceived(path: String, duration: Long, sessionId: String) {
            ChatMessageSender.loadAvatarUrl(sessionId) { url ->
                RecycleviewHelper.addDataAndNotifyLastOne(OtherAudioChatModel(url ?: "", path, (duration / 1000).toInt(), false))
                RecycleviewHelper.scrollToBottom()
            }
        }

        override fun onTextReceived(text: String, sessionId: String) {
            ChatMessageSender.loadAvatarUrl(sessionId) { url ->
                RecycleviewHelper.addDataAndNotifyLastOne(OtherTextChatModel(url ?: "", text))
                RecycleviewHelper.scrollToBottom()
            }
        }
    }

    /**
     * Makes the title bar fill the fixed-height RelativeLayout that holds it.
     */
    private fun RelativeLayout.LayoutParams.titleBarParamsSetup() {
        width = matchParent
        height = matchParent
    }

    /**
     * Height 0 lets the weight set in onCreate decide the list's height.
     */
    private fun LinearLayout.LayoutParams.recyclerLayoutParamsSetup() {
        width = matchParent
        height = 0
    }
}
