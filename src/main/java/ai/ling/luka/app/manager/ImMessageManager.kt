/*
 * Routes JSON messages from the IM layer to per-type handler maps and builds the control messages
 * sent to a robot account. Loading the object runs init, which installs an ImManager interceptor
 * so each incoming message goes through dispatchMessage, and sends IM exceptions to Crashlytics.
 * Screens register one handler per type under a className key and unregister with the same key.
 * Dispatch reads the message's type and value, deserializes the value with the shared Gson
 * instance and calls every handler for that type. Outgoing messages wrap a typed value in a
 * CustomMessage, serialize it and send it through ImManager.
 */
package ai.ling.luka.app.manager

import ai.ling.luka.app.R
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.nim.ImManager
import ai.ling.nim.luka.entity.BindMessage
import ai.ling.nim.luka.entity.ChatMessage
import ai.ling.nim.luka.entity.CustomMessage
import ai.ling.nim.luka.entity.EmotionMessage
import ai.ling.nim.luka.entity.LocaleMessage
import ai.ling.nim.luka.entity.NightModeMessage
import ai.ling.nim.luka.entity.PushStoryEntity
import ai.ling.nim.luka.entity.PushStoryListEntity
import ai.ling.nim.luka.entity.RobotStatusMessage
import ai.ling.audio.TTMessage

import android.text.TextUtils

import com.crashlytics.android.Crashlytics
import com.google.gson.JsonParser

/**Im消息管理*/
object ImMessageManager {

    /**
     * Each map is created on first registration and keyed by className, so registering again under
     * the same key replaces the earlier handler rather than adding a second one.
     */
    private var bindHandlers: HashMap<String, ((String, BindMessage) -> Boolean)>? = null
    private var unbindHandlers: HashMap<String, ((String, Empty) -> Boolean)>? = null
    private var pushHandlers: HashMap<String, ((String, PushStoryEntity) -> Boolean)>? = null
    private var robotStatusHandlers: HashMap<String, ((String, RobotStatusMessage) -> Boolean)>? =
        null
    private var nightModeHandlers: HashMap<String, ((String, NightModeMessage) -> Boolean)>? = null
    private val gson = ImManager.gson

    private const val maxCallbacks = 20

    /**
     * Read by getErrorDesc to choose between the sleep and busy texts; it starts as idle.
     */
    var robotStatus = "idle"

    fun getInstance(): ImMessageManager = this

    /**
     * Runs on first access to the object, so the interceptor is installed only once some code has
     * touched ImMessageManager.
     */
    init {
        registerListeners()
    }

    /**
     * Low battery takes precedence: with isLowPower true the battery text is returned whatever
     * robotStatus holds. Otherwise sleep or dormant gives the sleep text, and any other value,
     * including the initial idle, gives the busy text.
     */
    fun getErrorDesc(isLowPower: Boolean): String {
        if (isLowPower) {
            return str(R.string.luka_robot_status_error_desc_battery_low)
        }
        if (robotStatus == "sleep" || robotStatus == "dormant") {
            return str(R.string.luka_robot_status_error_desc_sleep)
        } else {
            return str(R.string.luka_robot_status_error_desc_busy)
        }
    }

    private fun registerListeners() {

        ImManager.getInstance()
            .setMessageInterceptor { msg ->
                dispatchMessage(msg)
            }

        ImManager.getInstance()
            .setExceptionHandler { e ->
                Crashlytics.logException(e)
            }
    }

    /**
     * A null function is ignored and leaves any handler already stored under className in place;
     * the other register methods behave the same way.
     */
    fun registerBindHandler(function: ((String, BindMessage) -> Boolean)?, className: String) {
        if (function != null) {
            if (bindHandlers == null) {
                bindHandlers = HashMap()
            }
            bindHandlers!![className] = function!!
        }
    }

    fun registerUnbindHandler(function: ((String, Empty) -> Boolean)?, className: String) {
        if (function != null) {
            if (unbindHandlers == null) {
                unbindHandlers = HashMap()
            }
            unbindHandlers!![className] = function!!
        }
    }

    fun registerNightModeHandler(
        function: ((String, NightModeMessage) -> Boolean)?,
        className: String
    ) {
        if (function != null) {
            if (nightModeHandlers == null) {
                nightModeHandlers = HashMap()
            }
            nightModeHandlers!![className] = function!!
        }
    }

    fun registerRobotStatusHandler(
        function: ((String, RobotStatusMessage) -> Boolean)?,
        className: String
    ) {
        if (function != null) {
            if (robotStatusHandlers == null) {
                robotStatusHandlers = HashMap()
            }
            robotStatusHandlers!![className] = function!!
        }
    }

    /**
     * An empty className, or a map that was never created, makes this and the other unregister
     * methods do nothing.
     */
    fun unregisterNightModeHandler(className: String) {
        if (!TextUtils.isEmpty(className) && nightModeHandlers != null) {
            nightModeHandlers!!.remove(className)
        }
    }

    fun unregisterUnbindHandler(className: String) {
        if (!TextUtils.isEmpty(className) && unbindHandlers != null) {
            unbindHandlers!!.remove(className)
        }
    }

    fun unregisterBindHandler(className: String) {
        if (!TextUtils.isEmpty(className) && bindHandlers != null) {
            bindHandlers!!.remove(className)
        }
    }

    fun unregisterRobotStatusHandler(className: String) {
        if (!TextUtils.isEmpty(className) && robotStatusHandlers != null) {
            robotStatusHandlers!!.remove(className)
        }
    }

    /**
     * Dispatches locally with an empty message id, for content that did not arrive as a TTMessage.
     */
    fun dispatchContent(content: String): Boolean {
        return dispatchMessage("", content)
    }

    /**
     * The whole TTMessage is serialized to JSON and parsed again, so its serialized form must
     * contain the type and value fields that dispatchMessage reads.
     */
    fun dispatchMessage(ttMessage: TTMessage): Boolean {
        val id = ttMessage.id
        var string = gson.toJson(ttMessage)
        return dispatchMessage(id, string)
    }

    /**
     * Expects content to be a JSON object with a string type and a value. Returns false for a type
     * with no branch below, and otherwise the flag from invokeHandlers.
     */
    fun dispatchMessage(msgId: String, content: String): Boolean {
        val jsonParser = JsonParser()

        val jsonElement = jsonParser.parse(content)
        val contentJson = jsonElement.asJsonObject

        var type = contentJson.get("type").asString
        var valueElement = contentJson.get("value")

        // A primitive value is treated as embedded JSON text: its printed form loses the first and
        // last quote and then every backslash. Example: a string value whose text is {"a":1}
        // prints with surrounding quotes and escaped inner quotes, and ends as {"a":1}. A number
        // such as 5 has no quotes and stays 5. A null or array value becomes an empty string.
        val value = when {
            valueElement.isJsonObject -> {
                contentJson.get("value").asJsonObject.toString()
            }
            valueElement.isJsonPrimitive -> {
                // 去掉首尾引号和转义符
                contentJson.get("value").toString()
                    .replaceFirst("\"".toRegex(), "")
                    .reversed()
                    .replaceFirst("\"".toRegex(), "")
                    .reversed().replace("\\", "")
            }
            else -> {
                ""
            }
        }

        return when {
            TextUtils.equals(type, "bind") -> {
                invokeHandlers(msgId, value, bindHandlers, BindMessage::class.java)
            }
            TextUtils.equals(type, "unbind") -> {
                invokeHandlers(msgId, value, unbindHandlers, Empty::class.java)
            }
            TextUtils.equals(type, "push") -> {
                invokeHandlers(msgId, value, pushHandlers, PushStoryEntity::class.java)
            }
            TextUtils.equals(type, "robot_status") -> {
                invokeHandlers(
                    msgId,
                    value,
                    robotStatusHandlers,
                    RobotStatusMessage::class.java
                )
            }
            TextUtils.equals(type, "night_mode") -> {
                invokeHandlers(msgId, value, nightModeHandlers, NightModeMessage::class.java)
            }
            else -> false
        }
    }

    /**
     * Deserializes the content once and passes the same entity to every registered handler, and no
     * handler can stop the others. The returned flag is only the result of the last handler
     * visited, and HashMap order is unspecified, so with two handlers where only one returns true
     * the result may be false. A null or empty map gives false.
     */
    private fun <M : Any> invokeHandlers(
        msgId: String,
        content: String,
        map: HashMap<String, ((String, M) -> Boolean)>?,
        c: Class<M>
    ):
            Boolean {
        val entity = gson.fromJson(content, c)
        var isDealt = false
        val handlers = map ?: hashMapOf()
        for (entry in handlers) {
            isDealt = entry.value(msgId, entity)
        }
        return isDealt
    }

    /**解除绑定*/
    fun sendUnbind(accId: String) {
        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            value = Empty()
            type = "unbind"
        }
        // Dispatched locally first, so registered unbind handlers run with an empty message id
        // before the same JSON is sent to accId.
        dispatchContent(gson.toJson(customMessage))
        ImManager.getInstance().sendTTMessage(accId, gson.toJson(customMessage))
    }

    /**升级*/
    fun sendUpgrade(accId: String?, callback: ImManager.SendCallback) {
        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            value = Empty()
            type = "upgrade"
        }
        dispatchContent(gson.toJson(customMessage))
        ImManager.getInstance().sendTTMessageWithCallback(accId, gson.toJson(customMessage), callback)
    }

    fun sendPush(accId: String?, storyInfo: PushStoryEntity, callback: ImManager.SendCallback) {
        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            type = "push"
            value = storyInfo
        }
        ImManager.getInstance().sendTTMessageWithCallback(accId, gson.toJson(customMessage), callback)
    }

    fun sendPushList(accId: String?, music: List<PushStoryEntity>?, callback: ImManager.SendCallback) {
        // A null or empty list returns without sending, and the callback is never invoked.
        if (music == null || music!!.isEmpty()) {
            return
        }

        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            type = "push_list"
            value = PushStoryListEntity()
        }

        (customMessage.value as PushStoryListEntity).music = music

        (customMessage.value as PushStoryListEntity).id = ""
        (customMessage.value as PushStoryListEntity).total = 1
        (customMessage.value as PushStoryListEntity).index = 0
        // Holds each story's url in the same order as music. For example, two stories give a
        // two-entry list, while total stays 1 and index stays 0.
        var urls = ArrayList<String>().apply {
            for (entity in music) {
                add(entity.url)
            }
        }
        (customMessage.value as PushStoryListEntity).urls = urls
        (customMessage.value as PushStoryListEntity).isLoop = false

        ImManager.getInstance().sendTTMessageWithCallback(accId, gson.toJson(customMessage), callback)
    }

    /**
     * Sent without a callback, so delivery is not reported back; the status and data strings go
     * out unchanged.
     */
    fun sendRobotStatus(accId: String?, robotStatus: String, data: String) {
        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            type = "robot_status"
            value = RobotStatusMessage()
        }

        (customMessage.value as RobotStatusMessage).new_status = robotStatus
        (customMessage.value as RobotStatusMessage).data = data

        ImManager.getInstance().sendTTMessage(accId, gson.toJson(customMessage))
    }

    fun sendEmotion(
        accId: String?,
        emotion: String,
        callback: ImManager.SendCallback
    ) {
        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            type = "emotion"
            value = EmotionMessage()
        }

        (customMessage.value as EmotionMessage).message = emotion

        ImManager.getInstance().sendTTMessageWithCallback(accId, gson.toJson(customMessage), callback)
    }

    fun sendChat(accId: String?, text: String, callback: ImManager.SendCallback) {
        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            type = "chat"
            value = ChatMessage()
        }

        (customMessage.value as ChatMessage).message = text

        ImManager.getInstance().sendTTMessageWithCallback(accId, gson.toJson(customMessage), callback)
    }

    /**
     * The start and end times are sent as the caller's strings, without any parsing.
     */
    fun sendNightMode(
        accId: String?,
        is_status_on: Boolean,
        startTime: String,
        endTime: String,
        callback: ImManager.SendCallback
    ) {
        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            type = "night_mode"
            value = NightModeMessage()
        }

        ((customMessage.value) as NightModeMessage).is_status_on = is_status_on
        ((customMessage.value) as NightModeMessage).start_time = startTime
        ((customMessage.value) as NightModeMessage).end_time = endTime

        ImManager.getInstance().sendTTMessageWithCallback(accId, gson.toJson(customMessage), callback)
    }

    /**
     * Unlike the other senders that take a callback, this one accepts a null callback.
     */
    fun sendSyncCache(accId: String?, callback: ImManager.SendCallback?) {
        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            type = "sync_cache"
            value = Empty()
        }

        ImManager.getInstance().sendTTMessageWithCallback(accId, gson.toJson(customMessage), callback)
    }

    /**
     * The locale string goes out exactly as given, under the set_locale type.
     */
    fun sendLocale(accId: String, locale: String, callback: ImManager.SendCallback) {
        val customMessage: CustomMessage<Any> = CustomMessage<Any>().apply {
            type = "set_locale"
            value = LocaleMessage()
        }

        (customMessage.value as LocaleMessage).locale = locale

        ImManager.getInstance().sendTTMessageWithCallback(accId, gson.toJson(customMessage), callback)

    }

}
