/*
 * Carries TT request and reply messages over NIM custom notifications. sendMessage records each
 * outgoing message in the pending maps, starts a ReplyTimeoutThread, and sends the JSON payload
 * either whole or as indexed chunks. observeMessages installs the observers; after that, incoming
 * notifications are rebuilt through assembleChunkPayload, parsed, and then either passed to
 * onReceiveTT or matched to a pending request. Older custom IM messages with a version below 1 are
 * reshaped into the TTMessage form. Partly received chunked messages live in chunkBuffers and
 * chunkTimers until they are complete or their ChunkTimer ends.
 */
package ai.ling.audio

import ai.ling.nim.ImManager
import ai.ling.tt.exception.ImException
import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.util.UUID

/**
 * Sends TT messages as custom notifications and matches each incoming reply to a pending request
 * through its resp_to_id. All state is kept in per-message-id maps. The pending, success callback
 * and timeout thread maps are accessed only while holding the timeoutThreads lock.
 */
class TtMessageChannel(
    private val context: Context,
    private val account: String?,
    private val nimToken: String?,
    private val appKey: String?,
    private val version: Int
) : TTHandlers {

    private val logTag = "LING"
    /**
     * Fetched from NIMClient on the first send and cached for later sends.
     */
    private var msgService: MsgService? = null
    /**
     * Stays false until observeMessages has registered both observers, and both observers drop
     * every event while it is false.
     */
    private var observing = false
    private val pendingMessages = mutableMapOf<String, TTMessage>()
    private val receivedMessages = mutableMapOf<String, TTMessage>()
    private val successCallbacks = mutableMapOf<String, (TTMessage) -> Unit>()
    /**
     * Keyed by the sender's message id that all chunks of one message share, holding the chunks
     * received so far.
     */
    private val chunkBuffers = mutableMapOf<String, MutableList<TTMessageChunk>>()
    private val timeoutThreads = mutableMapOf<String, ReplyTimeoutThread>()
    /**
     * At most one timer per partly received message; each new chunk replaces it.
     */
    private val chunkTimers = mutableMapOf<String, ChunkTimer>()
    /**
     * Serves as the base reply timeout and also as the idle window for chunk reassembly.
     */
    private var timeoutMillis = 10_000L
    /**
     * Payloads longer than this many characters are sent as chunks.
     */
    private val maxChunkLength = 1_000
    /**
     * Does nothing by default; it is called when NIM reports a send failure or exception.
     */
    var errorHandler: (ImException) -> Unit = {}

    /**
     * Reports a timeout only if the message is still in timeoutThreads when the sleep ends. A
     * matching reply or a failed send removes it first, so the failure is reported once.
     */
    inner class ReplyTimeoutThread(
        var timeoutMillis: Long,
        private val msgId: String,
        private val failure: (TTMessage, TTError) -> Unit
    ) : Thread() {
        override fun run() {
            // timeoutMillis is read only here, so an extension set before start() still takes
            // effect.
            SystemClock.sleep(timeoutMillis)
            // Once this entry is gone, a reply that arrives later is logged as timed out and its
            // success callback never runs. The pending message stays, so such a reply is still
            // known as one.
            val timedOut = synchronized(timeoutThreads) {
                // Removing the entry claims the outcome: whichever of reply handling, send failure
                // or this thread removes it first decides the result.
                if (timeoutThreads.remove(msgId) != null) {
                    successCallbacks.remove(msgId)
                    pendingMessages[msgId]
                } else null
            }
            timedOut?.let {
                failure(it, TTError(-1, "超时"))
            }
        }
    }

    /**
     * Discards a partly received chunked message when no new chunk arrives before the timer
     * finishes; onTick does nothing.
     */
    inner class ChunkTimer(
        private val notificationId: String,
        totalMillis: Long,
        intervalMillis: Long
    ) : CountDownTimer(totalMillis, intervalMillis) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            // A completed assembly removes the buffer and cancels the timer, so this check keeps a
            // late finish from logging a false timeout.
            if (chunkBuffers.containsKey(notificationId)) {
                Log.i(logTag, "receive notification chunk time out, notification id = $notificationId")
                chunkBuffers.remove(notificationId)
                chunkTimers.remove(notificationId)
            }
        }
    }

    /**
     * NIM is initialised once for each constructed channel, and the nullable credentials are
     * passed through as given.
     */
    init {
        NIMClient.init(context, LoginInfo(account, nimToken, appKey), SDKOptions())
        Log.i(logTag, "init im finish")
    }

    /**
     * Registers the message before sending anything, so that a fast reply or a failure callback
     * already finds its entries, and starts the timeout thread only after the send calls.
     */
    override fun sendMessage(
        target: String,
        type: String,
        msg: String,
        responseToMessageId: String,
        onTTSucceed: (TTMessage) -> Unit,
        onTTFailed: (TTMessage, TTError) -> Unit
    ): TTMessage {
        val uuid = UUID.randomUUID().toString()
        // fromId becomes an empty string when the login info has no account.
        val message = TTMessage(
            id = uuid,
            fromId = ImManager.getInstance().loginInfo.account ?: "",
            type = type,
            respToId = responseToMessageId,
            value = msg,
            version = version
        )
        val thread = ReplyTimeoutThread(timeoutMillis, message.id, onTTFailed)
        // All three maps are written under one lock so that the reply, failure and timeout paths
        // see a consistent entry.
        synchronized(timeoutThreads) {
            pendingMessages[message.id] = message
            successCallbacks[message.id] = onTTSucceed
            timeoutThreads[message.id] = thread
        }
        // msg is embedded unquoted as the value, so it has to be valid JSON text on its own for
        // the receiver's parser to accept the payload.
        val payloadPrefix =
            """{"id":"${message.id}","from_id":"${message.fromId}","type":"${message.type}","resp_to_id":"${message.respToId}","timestamp":${message.timestamp},"min_target_version":${message.minTargetVersion},"max_target_version":${message.maxTargetVersion},"version":${message.version},"value": $msg}"""
        // Example: a 2,500-character payload is split into pieces of 1,000, 1,000 and 500, sent
        // with total 3 and indices 0 to 2, and the timeout becomes 10,000 + 2 × 3,000 = 16,000 ms.
        if (payloadPrefix.length > maxChunkLength) {
            val parts = payloadPrefix.splitIntoChunks(maxChunkLength)
            parts.forEachIndexed { index, piece ->
                val chunk = TTMessageChunk(uuid, parts.size, index, piece)
                sendChunkNotification(target, chunk)
            }
            // each additional chunk extends the reply timeout by 3 seconds
            thread.timeoutMillis = thread.timeoutMillis + (parts.size - 1) * 3000
            Log.i(logTag, "timeout = ${thread.timeoutMillis / 1000}s")
        } else {
            // A short payload goes out as one notification, and a failure reported for it resolves
            // the pending entry inside sendNotification.
            sendNotification(target, payloadPrefix, message, onTTFailed)
        }
        // Starting the thread after the extension means its sleep uses the extended value.
        thread.start()
        return message
    }

    /**
     * Results for chunks other than the last are ignored, and chunk sends never clear the pending
     * entry, so a chunked message is resolved only by a reply or by the timeout thread.
     */
    private fun sendChunkNotification(sessionId: String, chunk: TTMessageChunk) {
        val notification = CustomNotification().apply {
            this.sessionId = sessionId
            this.sessionType = SessionTypeEnum.P2P
            // The whole chunk object is serialized, so the receiver can tell it apart by its
            // "chunk" field.
            this.content = ImManager.gson.toJson(chunk)
            this.setSendToOnlineUserOnly(true)
        }
        val service = msgService ?: NIMClient.getService(MsgService::class.java).also {
            msgService = it
        }
        service.sendCustomNotification(notification)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    if (isChunkComplete(chunk)) {
                        Log.i(logTag, "send notification ${chunk.id} to nim succeed")
                    }
                }

                override fun onFailed(code: Int) {
                    if (isChunkComplete(chunk)) {
                        Log.i(logTag, "send chunk  ${chunk.index} to nim failed")
                        errorHandler(ImException(cause = RuntimeException("Im errorCode: $code")))
                    }
                }

                override fun onException(exception: Throwable) {
                    if (isChunkComplete(chunk)) {
                        Log.i(logTag, "send notification ${chunk.id} to nim failed")
                        errorHandler(ImException(cause = exception))
                    }
                }
            })
    }

    /**
     * Sends a single unsplit payload; on failure it clears the pending entry and reports it to
     * both onFailed and errorHandler.
     */
    private fun sendNotification(
        sessionId: String,
        content: String,
        message: TTMessage,
        onFailed: (TTMessage, TTError) -> Unit
    ) {
        val notification = CustomNotification().apply {
            this.sessionId = sessionId
            this.sessionType = SessionTypeEnum.P2P
            this.content = content
            this.setSendToOnlineUserOnly(true)
        }
        val service = msgService ?: NIMClient.getService(MsgService::class.java).also {
            msgService = it
        }
        service.sendCustomNotification(notification)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    Log.i(logTag, "send notification ${message.id} to nim succeed")
                }

                override fun onFailed(code: Int) {
                    // onFailed runs only if this call removed the timeout entry, so a message that
                    // has already timed out is not reported a second time.
                    val stillPending = synchronized(timeoutThreads) {
                        successCallbacks.remove(message.id)
                        pendingMessages.remove(message.id)
                        timeoutThreads.remove(message.id) != null
                    }
                    if (stillPending) {
                        onFailed(message, TTError(code, ""))
                    }
                    Log.i(logTag, "send notification  ${message.id} to nim failed")
                    errorHandler(ImException(cause = RuntimeException("Im errorCode: $code")))
                }

                override fun onException(exception: Throwable) {
                    Log.i(logTag, "send notification ${message.id} to nim failed")
                    onFailed(message, TTError(1, exception.message ?: exception.toString()))
                    errorHandler(ImException(cause = exception))
                }
            })
    }

    /**
     * True for the last chunk of a message, whose send result stands for the whole message.
     */
    private fun isChunkComplete(chunk: TTMessageChunk): Boolean {
        // Example: with total 3, only the chunk with index 2 counts as complete.
        return chunk.index == chunk.total - 1
    }

    /**
     * onReceiveTT returns true when the caller takes care of the receipt itself; otherwise an
     * automatic receipt is sent. Both observers are registered with true before observing is set.
     */
    override fun observeMessages(onReceiveTT: (TTMessage) -> Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeCustomNotification(object : Observer<CustomNotification> {
                override fun onEvent(notification: CustomNotification) {
                    if (!observing) {
                        return
                    }
                    val fromId = notification.fromAccount
                    try {
                        Log.i(logTag, "original: ${notification.content}")
                        val parser = JsonParser()
                        val element = parser.parse(notification.content)
                        val json = element.asJsonObject
                        val message: TTMessage
                        // A plain notification carries a full TTMessage JSON object, while a
                        // chunked one carries a TTMessageChunk; while assembly is incomplete the
                        // event ends here.
                        if (!json.has("chunk")) {
                            message = parseMessage(element)
                        } else {
                            val assembled = assembleChunkPayload(json) ?: return
                            message = parseMessage(parser.parse(assembled))
                        }
                        receivedMessages[message.id] = message
                        // Three cases follow: a message that is not a reply goes to onReceiveTT, a
                        // reply whose timeout entry is still present completes its request, and
                        // any other reply arrived after its timeout.
                        val original = synchronized(timeoutThreads) { pendingMessages[message.respToId] }
                        // A blank respToId or an unknown original both mean the message is treated
                        // as a new incoming request.
                        if (message.respToId.isBlank() || original == null) {
                            Log.i(logTag, "received notification: ${notification.content}from: ${notification.fromAccount}")
                            val handled = onReceiveTT(message)
                            if (!handled) {
                                Log.i(logTag, "send auto receipt for: ${message.id}")
                                ImManager.getInstance().sendReceipt(fromId, message.id, message.id)
                            } else {
                                Log.i(logTag, "user handled receipt for: ${message.id}, no need to send auto receipt")
                            }
                            receivedMessages.remove(message.id)
                        } else if (synchronized(timeoutThreads) { timeoutThreads.remove(original.id) != null }) {
                            Log.i(logTag, "send notification: ${original.id} succeed")
                            val onSuccess = synchronized(timeoutThreads) {
                                pendingMessages.remove(original.id)
                                successCallbacks.remove(original.id)
                            }
                            // The safe call covers a callback that has already been removed
                            // between the two locked blocks.
                            onSuccess?.invoke(message)
                            receivedMessages.remove(message.id)
                        } else {
                            Log.i(logTag, "wait receipt for ${original.id} timeout")
                        }
                    } catch (throwable: Throwable) {
                        Log.i(logTag, "error occurred when parse im notification, ${throwable.message}")
                    }
                }
            }, true)

        NIMClient.getService(MsgServiceObserve::class.java)
            .observeReceiveMessage(object : Observer<List<IMMessage>> {
                override fun onEvent(messages: List<IMMessage>) {
                    if (!observing) {
                        return
                    }
                    Log.d(logTag, "received ${messages.size} msg")
                    messages.forEach { msg ->
                        if (msg.msgType != MsgTypeEnum.custom) {
                            return@forEach
                        }
                        try {
                            val element = JsonParser().parse(msg.attachment.toJson(false))
                            val json = element.asJsonObject
                            // Messages with version 1 or higher are left to the notification
                            // observer, as the log line states.
                            if (!isLegacyVersion(json)) {
                                Log.d(logTag, "new version msg, notification will handle this")
                                return@forEach
                            }
                            Log.d(logTag, "handle msg: $json")
                            // Fills in the envelope fields that older messages lack: a fresh id,
                            // the sender, version 0, a target range of 1 to 1, and an empty
                            // resp_to_id so the message is never matched as a reply.
                            val uuid = UUID.randomUUID().toString()
                            json.addProperty("id", uuid)
                            json.addProperty("from_id", msg.fromAccount)
                            json.addProperty("version", 0)
                            json.addProperty("min_target_version", 1)
                            json.addProperty("max_target_version", 1)
                            json.addProperty("resp_to_id", "")
                            val value = json["value"]
                            // TTMessage.value is a string, so an object value is replaced by its
                            // JSON text before deserializing.
                            if (value.isJsonObject) {
                                json.remove("value")
                                json.addProperty("value", value.asJsonObject.toString())
                            }
                            onReceiveTT(ImManager.gson.fromJson(json.toString(), TTMessage::class.java))
                            // The message is marked read only after onReceiveTT returns; if the
                            // callback throws, this line is skipped.
                            msg.status = MsgStatusEnum.read
                            Log.d(logTag, json.toString())
                        } catch (throwable: Throwable) {
                            Log.i(logTag, "error occurred when parse im msg, ${throwable.message}")
                        }
                    }
                }
            }, true)
        observing = true
    }

    /**
     * Changes the element in place and then round-trips it through gson; for example
     * {"value":{"a":1}} becomes {"value":"{\"a\":1}"}.
     */
    private fun parseMessage(element: JsonElement): TTMessage {
        val json = element.asJsonObject
        val value = json["value"]
        if (value.isJsonObject) {
            json.remove("value")
            json.addProperty("value", value.asJsonObject.toString())
        }
        return ImManager.gson.fromJson(element.toString(), TTMessage::class.java)
    }

    /**
     * Returns the joined payload once every index from 0 to total−1 has arrived, and otherwise
     * null. Invalid, mismatched and duplicate chunks are dropped without touching the buffer.
     */
    private fun assembleChunkPayload(json: JsonObject): String? {
        val chunk = ImManager.gson.fromJson(json, TTMessageChunk::class.java)
        // Example: a chunk with total 3 and index 3 is outside the range 0 to 2 and is dropped.
        if (chunk.total <= 0 || chunk.index < 0 || chunk.index >= chunk.total) {
            Log.i(logTag, "drop notification chunk with invalid index, notification id = ${chunk.id}")
            return null
        }
        // A chunk whose total differs from the chunks already buffered is dropped, and the
        // existing buffer is kept.
        if (chunkBuffers[chunk.id]?.any { it.total != chunk.total } == true) {
            Log.i(logTag, "drop notification chunk with mismatched total, notification id = ${chunk.id}")
            return null
        }
        if (!chunkBuffers.containsKey(chunk.id)) {
            chunkBuffers[chunk.id] = mutableListOf()
        }
        // The buffer was created just above if it was missing, so the throw is never reached here.
        val parts = chunkBuffers[chunk.id]?.toMutableList() ?: throw NullPointerException()
        // A repeated index returns without restarting the timer, so duplicates do not extend the
        // window.
        if (parts.any { it.index == chunk.index }) {
            return null
        }
        parts.add(chunk)
        chunkBuffers[chunk.id] = parts
        // Example: if chunks arrive in the order 2, 0, 1 with total 3, the third arrival triggers
        // sorting into 0, 1, 2 before concatenation.
        if (parts.size == chunk.total) {
            var payload = ""
            val sorted = parts.sortedWith(ChunkIndexComparator())
            sorted.forEach { payload += it.chunk }
            chunkBuffers.remove(chunk.id)
            chunkTimers.remove(chunk.id)?.cancel()
            return payload
        }
        // The timer restarts on every new chunk, so the 10,000 ms limit measures the gap between
        // chunks rather than the whole transfer.
        chunkTimers[chunk.id]?.cancel()
        val timer = ChunkTimer(chunk.id, timeoutMillis, timeoutMillis)
        chunkTimers[chunk.id] = timer
        timer.start()
        return null
    }

    private fun isLegacyVersion(json: JsonObject): Boolean {
        // A missing version counts as 0; for example an absent version or 0 is legacy, while 1 is
        // not.
        val version = if (json.has("version")) json["version"].asInt else 0
        return version < 1
    }
}
