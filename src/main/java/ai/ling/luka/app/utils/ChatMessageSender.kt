/*
 * Sends audio, text, emotion and light-brightness messages to the current user's robot account
 * through ImManager and shows the results in the chat list. Before each audio, text or emotion
 * send, sendWithTimeout installs a RobotStatusListener, sends a robot status query and arms a
 * 5-second handler message. If no notification arrives in that time, an offline tip is posted. The
 * shared pendingMessages list blocks a model that is already in flight from being sent again. The
 * send callbacks retry, then mark the model SUCCESS or FAIL, refresh the list and remove it from
 * pendingMessages. Avatar lookup fetches the bound members for the first cached robot and returns
 * the matching member's avatar.
 */
package ai.ling.luka.app.utils

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.manager.ImMessageManager
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BindedMemberEntity
import ai.ling.luka.app.repo.entity.BindedMemberWrapper
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.unit.weichat.RecycleviewHelper
import ai.ling.luka.app.unit.weichat.SelectionHolder
import ai.ling.luka.app.unit.weichat.model.AudioChatModel
import ai.ling.luka.app.unit.weichat.model.BaseModel
import ai.ling.luka.app.unit.weichat.model.DeviceStateTipModel
import ai.ling.luka.app.unit.weichat.model.EmotionChatModel
import ai.ling.luka.app.unit.weichat.model.State
import ai.ling.luka.app.unit.weichat.model.TextChatModel
import ai.ling.luka.app.view.ToastHelper
import ai.ling.nim.ImManager
import ai.ling.nim.ResultCallback
import ai.ling.nim.luka.entity.CustomMessage
import ai.ling.nim.luka.entity.EmotionMessage
import ai.ling.nim.luka.entity.LightMessage
import ai.ling.repo.FileCache
import ai.ling.skel.utils.ContextUtils
import ai.ling.audio.TTMessage

import android.os.Handler
import android.os.Message

import com.google.gson.Gson

import io.reactivex.functions.Consumer

import java.io.File

import org.jetbrains.anko.runOnUiThread

/**
 * chat message sender
 * send the message and handler update UI
 */
object ChatMessageSender {
    /**
     * Selection index values in a robot_status notification that RobotStatusListener checks,
     * through the public getters, before showing the do-not-disturb tip.
     */
    private val STORY_STATUS_READING: Int = 3
    private val STORY_STATUS_LISTENING: Int = 4
    val storyStatusReading: Int
        get() {
            return STORY_STATUS_READING
        }
    val storyStatusListening: Int
        get() {
            return STORY_STATUS_LISTENING
        }
    /**
     * Models whose send is in flight. Duplicates are found with contains, so BaseModel equality
     * decides what counts as the same message. Entries are removed by the send callbacks or by
     * clear().
     */
    val pendingMessages = mutableListOf<BaseModel>()
    /**
     * One lazily created Gson, reused when building custom messages and again on each emotion
     * retry.
     */
    val gson by lazy {
        Gson()
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that first touches this object.
     * Only what=0 is used: it fires 5000 ms after sendWithTimeout unless a robot notification
     * removes it first.
     */
    private val timeoutHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Drops any other queued what=0 message, so one expiry produces at most one tip.
            removeMessages(0)
            if (ContextUtils.isAvailable(PbrApplication.instance)) {
                //XM回复超时
                val coverModel = DeviceStateTipModel("小麻吉不在线，请稍后再发", System.currentTimeMillis())
                RecycleviewHelper.addDataAndNotifyLastSecond(coverModel)
                RecycleviewHelper.scrollToBottom()
            }
        }
    }

    /**
     * Bound members from the last successful avatar load. The whole list is replaced on each load.
     */
    private val bindedMembers = mutableListOf<BindedMemberEntity>()

    /**
     * @param targetId target accId
     * @param model audio model
     */
    fun sendAudioMessage(
        targetId: String,
        model: AudioChatModel,
        noRetry: Boolean = false,
        onSuccess: (Void?) -> Unit = { },
        onFail: (Int, String?) -> Unit = { c, s -> }
    ) {
        logInfo(this, "accid is ${UserRepository.instance.robot?.accid}")
        // A model already in flight returns here without calling either callback, so one message
        // never gets two callback chains.
        if (pendingMessages.contains(model)) {
            // do not need duplicated callback
            return
        }
        pendingMessages.add(model)
        val accid = UserRepository.instance.robot?.accid ?: ""
        // The timer starts before the audio send, so the 5 seconds run while the file is still
        // being sent.
        sendWithTimeout(accid, model)
        ImManager.getInstance()
            .sendAudio(
                UserRepository.instance.robot?.accid, File(model.path),
                model.audioDuration,
                AudioSendCallback(
                    model,
                    onSuccess,
                    noRetry,
                    onFail
                )
            )
    }

    /**
     * This same instance is handed back to sendAudio on retry, so the callbacks and the model's
     * failCount carry over between attempts.
     */
    class AudioSendCallback(
        val model: AudioChatModel,
        val successCallback: (Void?) -> Unit,
        val noRetry: Boolean,
        val failureCallback: (Int, String?) -> Unit
    ) : ResultCallback<Void> {

        override fun onSuccess(t: Void?) {
            logInfo(this, "recordCallback onImSuccess ")
            ToastHelper.show("发送成功")
            model.state = State.SUCCESS
            RecycleviewHelper.notifyDataSetChanged(model)
            successCallback(t)
            // Removed only after successCallback, so the model still counts as pending while that
            // callback runs.
            pendingMessages.remove(model)
        }

        override fun onError(error: Int, s: String?) {
            logInfo(this, "recordCallback  onImFailed " + s)
            // Example with noRetry false: errors at failCount 0, 1 and 2 each resend and raise the
            // count. The error at failCount 3 ends in FAIL, so there are at most four attempts.
            // Nothing in this class resets failCount.
            if (!noRetry && model.failCount < 3) {
                model.failCount += 1
                ImManager.getInstance()
                    .sendAudio(
                        UserRepository.instance.robot?.accid, File(model.path),
                        model.audioDuration, this
                    )
            } else {
                // The order on failure is: mark FAIL, refresh the list, free the model for
                // re-sending, then report the error to the caller.
                model.state = State.FAIL
                RecycleviewHelper.notifyDataSetChanged(model)
                pendingMessages.remove(model)
                failureCallback(error, s)
            }
        }
    }


    /**
     * Same flow as sendAudioMessage: duplicate guard, pending entry, timeout, then send. Here the
     * model's content goes out as a text message.
     */
    fun sendTextMessage(
        targetId: String, textModel: TextChatModel,
        noRetry: Boolean = false,
        onSuccess: (Void?) -> Unit = { },
        onFail: (Int, String?) -> Unit = { c, s -> }
    ) {
        logInfo(this, "accid is ${UserRepository.instance.robot?.accid}")
        if (pendingMessages.contains(textModel)) {
            return
        }
        pendingMessages.add(textModel)
        val accid = UserRepository.instance.robot?.accid ?: ""
        sendWithTimeout(accid, textModel)
        val textCallback = TextSendCallback(
            textModel,
            onSuccess,
            noRetry,
            onFail
        )
        ImManager.getInstance()
            .sendText(UserRepository.instance.robot?.accid, textModel.content,
                textCallback)
    }

    class TextSendCallback(
        val model: TextChatModel,
        val successCallback: (Void?) -> Unit,
        val noRetry: Boolean,
        val failureCallback: (Int, String?) -> Unit
    ) : ResultCallback<Void> {

        override fun onSuccess(t: Void?) {
            ToastHelper.show("发送成功")
            model.state = State.SUCCESS
            RecycleviewHelper.notifyDataSetChanged(model)
            successCallback(t)
            pendingMessages.remove(model)
        }

        override fun onError(error: Int, s: String?) {
            logInfo(this, "string is $s")
            // Same retry rule as audio: up to three resends unless noRetry is set.
            if (!noRetry && model.failCount < 3) {
                model.failCount += 1
                ImManager.getInstance()
                    .sendText(UserRepository.instance.robot?.accid, model.content, this)
            } else {
                model.state = State.FAIL
                RecycleviewHelper.notifyDataSetChanged(model)
                pendingMessages.remove(model)
                failureCallback(error, s)
            }
        }
    }

    /**
     * There is no noRetry option here. EmotionSendCallback always allows up to three resends.
     */
    fun sendEmotionMessage(emotionModel: EmotionChatModel,
                           onSuccess: (TTMessage?) -> Unit,
                           onFail: (TTMessage?, Int, String?) -> Unit) {
        if (pendingMessages.contains(emotionModel)) {
            return
        }
        pendingMessages.add(emotionModel)
        val accid = UserRepository.instance.robot?.accid ?: ""
        sendWithTimeout(accid, emotionModel)
        // The custom message is built once and kept in the callback, so every retry serializes the
        // same emotion payload.
        val emotionCallback =
            EmotionSendCallback(emotionModel,
                onSuccess,
                CustomMessage<EmotionMessage>().apply {
                    type = "emotion"
                    this.value = EmotionMessage().apply {
                        this.message = emotionModel.type
                    }
                }, onFail
            )
        val msg = gson.toJson(emotionCallback.customMessage)
        // The send happens only when the current user has a userId. The id itself is not passed;
        // the destination is the robot accid.
        UserRepository.instance.userEntity?.userId?.let {
            ImManager.getInstance().sendTTMessageWithCallback(UserRepository.instance.robot?.accid,
                msg, emotionCallback)
        }
    }

    /**
     * The brightness is sent without a pending entry, timeout or retry. Success and failure are
     * passed straight to the given lambdas.
     */
    fun sendLightValue(lightBrightness: Int,
                       onSuccess: () -> Unit,
                       onFail: () -> Unit
    ) {
        val sendor = LightSendCallback(onSuccess, onFail)
        val model = CustomMessage<LightMessage>().apply {
            type = "light_value"
            this.value = LightMessage().apply {
                this.light_brightness = lightBrightness
            }
        }
        val msg = gson.toJson(model)
        ImManager.getInstance().sendTTMessageWithCallback(UserRepository.instance.robot?.accid,
            msg, sendor)
    }

    /**
     * Any notification cancels the offline timer. Only notifications whose raw JSON text holds the
     * robot_status type are parsed.
     */
    internal class RobotStatusListener(private val onStatusReceived: () -> Unit) : ImManager.NotificationListener {
        override fun onNotification(termiMsg: String) {
            timeoutHandler.removeMessages(0)
            logInfo(ChatMessageSender, "removed message $termiMsg")
            // A plain substring test on the raw text, so it matches only when the key, colon and
            // value appear with no spaces between them.
            if (termiMsg.contains("\"type\":\"robot_status\"")) {
                val entity = Gson().fromJson(termiMsg, SelectionHolder::class.java)
                // Example: index 3 or 4 adds the tip that the child is busy reading or listening.
                // Any other index adds nothing, but onStatusReceived runs in both cases.
                if (entity.selection?.index == storyStatusReading || entity.selection?.index == storyStatusListening) {
                    val coverModel = DeviceStateTipModel("宝宝正在认真的读绘本/听故事，最好不要打扰哦", System.currentTimeMillis())
                    RecycleviewHelper.addDataAndNotifyLastSecond(coverModel)
                    RecycleviewHelper.scrollToBottom()
                }
                onStatusReceived()
            } else {
                timeoutHandler.removeMessages(0)
            }
        }
    }

    internal class EmotionSendCallback(
        val model: EmotionChatModel,
        val successCallback: (TTMessage?) -> Unit,
        val customMessage: CustomMessage<*>,
        val failureCallback: (TTMessage?, Int, String?) -> Unit) : ImManager.SendCallback {
        override fun onSendSuccess(msg: TTMessage?) {
            ToastHelper.show("发送成功")
            model.state = State.SUCCESS
            RecycleviewHelper.notifyDataSetChanged(model)
            pendingMessages.remove(model)
            successCallback(msg)
        }

        /**
         * The retry rule matches the other callbacks, except that a failure refresh is posted to
         * the UI thread through anko's runOnUiThread.
         */
        override fun onSendFailure(msg: TTMessage?, errCode: Int, errMsg: String?) {
            if (model.failCount < 3) {
                model.failCount += 1
                ImManager.getInstance().sendTTMessageWithCallback(UserRepository.instance.robot?.accid, gson.toJson(customMessage), this)
            } else {
                model.state = State.FAIL
                PbrApplication.instance.runOnUiThread {
                    RecycleviewHelper.notifyDataSetChanged(model)
                }
                pendingMessages.remove(model)
                failureCallback(msg, errCode, errMsg)
            }
        }
    }

    /**
     * Only one timer and one listener are active at a time. A new send cancels the previous timer
     * and replaces the listener, so only the latest onStatusReceived can run. Every caller in this
     * object passes the empty default.
     */
    private fun sendWithTimeout(accid: String, model: BaseModel, onStatusReceived: () -> Unit = { }) {
        if (timeoutHandler.hasMessages(0)) {
            timeoutHandler.removeMessages(0)
        }
        ImManager.getInstance().setNotificationListener(RobotStatusListener(onStatusReceived))
        // A status query with empty extra arguments. The robot's reply notification is what stops
        // the timer.
        ImMessageManager.sendRobotStatus(accid, "", "")
        logInfo(this, "send message")
        // 5 * 1000 ms is 5 seconds until the offline tip.
        timeoutHandler.sendEmptyMessageDelayed(0, 5 * 1000)
    }

    internal class LightSendCallback(private val successCallback: () -> Unit,
                            private val failureCallback: () -> Unit)
        : ImManager.SendCallback {
        override fun onSendSuccess(msg: TTMessage?) {
            successCallback()
        }

        override fun onSendFailure(msg: TTMessage?, errCode: Int, errMsg: String?) {
            failureCallback()
        }
    }

    /**
     * Resets local tracking only. IM sends already started still finish, and their callbacks
     * update their models and remove them from the now-empty list.
     */
    fun clear() {
        pendingMessages.clear()
        timeoutHandler.removeMessages(0)
    }

    /**
     * Needs cached user data holding at least one robot; the cast and robots!![0] assume both.
     * onImageUrlReceive gets the matching member's avatar, null if no member matches, or an empty
     * string on error.
     */
    fun loadAvatarUrl(accid: String, onImageUrlReceive: (String?) -> Unit = { _ -> }) {
        val fromCache = FileCache.getDefault().getObject(UserRepository.getUserInfoKey()) as UserDataEntity
        UserRepository.instance.fetchBindedMembers(fromCache.robots!![0].id)
                .subscribe(AvatarUrlConsumer(accid, onImageUrlReceive), AvatarErrorConsumer(onImageUrlReceive))
    }

    internal class AvatarUrlConsumer<T>(val accid: String, val onImageUrlReceive: (String?) -> Unit) : Consumer<T> {
        override fun accept(t: T) {
            // Unchecked cast: the stream must emit a BindedMemberWrapper.
            onMembersLoaded(t as BindedMemberWrapper)
        }

        fun onMembersLoaded(t: BindedMemberWrapper) {
            bindedMembers.clear()
            bindedMembers.addAll(t.userNeteases)
            // The first member whose accid equals the requested one. If several match, later ones
            // are ignored.
            val entity = bindedMembers.firstOrNull { it.accid == accid }
            onImageUrlReceive(entity?.avatar)
        }

    }

    internal class AvatarErrorConsumer<T>(val onImageUrlReceive: (String?) -> Unit) : Consumer<T> {
        override fun accept(t: T) {
            onLoadError(t as Throwable)
        }

        fun onLoadError(throwable: Throwable) {
            // An error is reported as an empty string, which callers can tell apart from null (no
            // matching member).
            onImageUrlReceive("")
        }
    }
}
