/*
 * Wraps the NIM SDK's AudioRecorder behind a builder and lambda callbacks. The Builder collects
 * the context, format, maximum time and callbacks, and the constructor builds the recorder from
 * them and keeps the callbacks. The SDK callback object forwards each recorder event to those
 * callbacks, mapping the SDK record type to the local two-value enum. start, stop and cancel drive
 * the recorder: stop passes false to completeRecord, and cancel passes true.
 */
package ai.ling.audio

import android.content.Context
import com.netease.nimlib.sdk.media.record.AudioRecorder
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback
import com.netease.nimlib.sdk.media.record.RecordType as NimRecordType
import java.io.File

class NImRecordHelper(builder: Builder) {

    enum class RecordType {
        AAC, AMR
    }

    class RecordCallbacks {
        var onReady: () -> Unit = {}
        var onStart: (File?, RecordType) -> Unit = { _, _ -> }
        var onSuccess: (File?, Long, RecordType) -> Unit = { _, _, _ -> }
        var onFail: () -> Unit = {}
        var onCancel: () -> Unit = {}
        var onReachedMaxTime: (Int) -> Unit = {}
    }

    /**
     * This property is initialised before the init block runs, so it exists when it is passed to
     * AudioRecorder. It reads callbacks on each event, so an event fired before callbacks is
     * assigned does nothing.
     */
    private val callback = object : IAudioRecordCallback {

        override fun onRecordSuccess(audioFile: File?, audioLength: Long, recordType: NimRecordType?) {
            callbacks?.onSuccess?.invoke(audioFile, audioLength, toRecordType(recordType))
        }

        override fun onRecordReachedMaxTime(maxTime: Int) {
            callbacks?.onReachedMaxTime?.invoke(maxTime)
        }

        override fun onRecordReady() {
            callbacks?.onReady?.invoke()
        }

        override fun onRecordCancel() {
            callbacks?.onCancel?.invoke()
        }

        override fun onRecordStart(audioFile: File?, recordType: NimRecordType?) {
            callbacks?.onStart?.invoke(audioFile, toRecordType(recordType))
        }

        override fun onRecordFail() {
            callbacks?.onFail?.invoke()
        }
    }

    private lateinit var record: AudioRecorder

    private var callbacks: RecordCallbacks? = null

    init {
        record = AudioRecorder(builder.context, builder.nimRecordType, builder.maxTime, callback)
        callbacks = builder.callbacks
    }

    /**
     * Starts recording unless a recording is already running.
     */
    fun start() {
        if (!record.isRecording) {
            record.startRecord()
        }
    }

    /**
     * End the recording
     */
    fun stop() {
        record.completeRecord(false)
    }

    /**
     * Cancels the current recording
     */
    fun cancel() {
        record.completeRecord(true)
    }

    /**
     * Both a null type and AAC map to AAC, and any other SDK type, such as AMR, maps to AMR.
     */
    private fun toRecordType(type: NimRecordType?): RecordType {
        return if (type != null && type != NimRecordType.AAC) {
            RecordType.AMR
        } else {
            RecordType.AAC
        }
    }

    /**
     * Defaults are AAC format, a maxTime of 60 and no callbacks. Each setter returns the builder
     * for chaining, and the private setters mean values change only through these methods.
     */
    class Builder(val context: Context) {

        var nimRecordType: NimRecordType = NimRecordType.AAC
            private set
        var callbacks: RecordCallbacks? = null
            private set
        /**
         * Maximum recording time
         */
        var maxTime: Int = 60
            private set

        fun recordType(recordType: RecordType): Builder {
            // Any type other than AAC selects AMR. A later call with AAC switches back to AAC.
            if (recordType != RecordType.AAC) {
                nimRecordType = NimRecordType.AMR
            } else {
                nimRecordType = NimRecordType.AAC
            }
            return this
        }

        fun maxTime(time: Int): Builder {
            this.maxTime = time
            return this
        }

        fun callbacks(callback: RecordCallbacks): Builder {
            callbacks = callback
            return this
        }
    }
}
