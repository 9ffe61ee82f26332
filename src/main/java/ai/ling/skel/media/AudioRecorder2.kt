/*
 * Records one audio clip at a time with a single MediaRecorder, writing to a file in a cache
 * directory that defaults to the app's external music directory. Calling start builds the output
 * file, requests transient audio focus, configures and starts the recorder, then starts a
 * repeating timer that reports elapsed seconds. Calling stop releases the recorder and reports the
 * clip as saved or discarded, with its length in whole seconds. The state flag and startTime are
 * shared across these calls. Every failure path releases the recorder, sets recorder to null and
 * returns to the stopped state.
 */
package ai.ling.skel.media

import ai.ling.skel.common.FileType
import ai.ling.skel.common.hasEnoughSpace
import ai.ling.skel.utils.Logger

import android.content.Context
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.CountDownTimer
import android.os.Environment

import java.io.File

/**
 * A negative maxDurationInSec is replaced in init by the 180-second default. Callers assign the
 * public lambdas to receive events.
 */
class AudioRecorder2(private var context: Context,
                     private val recordType: RecordType,
                     maxDurationInSec: Long) {
    private var recorder: MediaRecorder? = null

    val STOPPED_STATE = 0

    private val RECORDING_STATE = 1

    /**
     * Holds STOPPED_STATE or RECORDING_STATE. Only a successful recorder start in start() sets it
     * to RECORDING_STATE.
     */
    private var state = STOPPED_STATE

    // Error codes passed to onError
    private val BUSY_ERROR = -1000

    private val PERMISSION_ERROR = -1001

    private val STATE_ERROR = -10002

    /**
     * Lets callers recognise this code in onError. start also reports it when hasEnoughSpace
     * fails.
     */
    val permissionError get() = PERMISSION_ERROR

    private val DEFAULT_MAX_DURATION = 180L // 180秒，三分钟

    var maxDuration = maxDurationInSec
        private set

    private val musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)

    /**
     * An existing regular file is rejected and a missing directory is created. The new directory
     * applies only to files that later start calls create.
     */
    var cacheDir = musicDir
        set(value) {
            if (value.isFile) {
                throw RuntimeException("Need directory but not file for cacheDir.")
            }
            if (!value.exists()) {
                value.mkdirs()
            }
            field = value
        }

    private var outputFile: File = File(cacheDir, "${System.currentTimeMillis()}${recordType.suffix}")
    /**
     * Integer division truncates, so 2999 ms reads as 2.
     */
    val elapsedSeconds: Long get() = (System.currentTimeMillis() - startTime) / 1000
    val isRecording: Boolean get() = state == RECORDING_STATE
    private val UNSET_TIME = -1L
    private var startTime = UNSET_TIME
    private var stopTime = UNSET_TIME

    private val tickTimer = TickTimer()
    private val audioManager: AudioManager

    init {
        // From here on the recorder keeps only the application context, which is also the one used
        // to look up the audio service.
        context = context.applicationContext
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (maxDuration < 0) {
            maxDuration = DEFAULT_MAX_DURATION
        }
    }

    var onStart: (File) -> Unit = {}
    var onStarted: (File, type: RecordType) -> Unit = { _, _ -> }

    var onTick: (File, elapsedSeconds: Long) -> Unit = { _, _ -> }
    var onSaved: (File, type: RecordType, duration: Long) -> Unit = { _, _, _ -> }
    var onError: (Int) -> Unit = {}
    var onDiscarded: (File, type: RecordType, duration: Long) -> Unit = { _, _, _ -> }
    var onMaxDuration: (Long) -> Unit = {}


    fun start(fileName: String) {
        if (isRecording) {
            onError(BUSY_ERROR)
            return
        }

        if(!hasEnoughSpace(context,FileType.AUDIO)){
            onError(PERMISSION_ERROR)
            return
        }

        // The suffix is appended only when missing, so "memo" gains it and "memo" plus suffix
        // stays unchanged.
        outputFile = File(cacheDir,
                if (fileName.endsWith(recordType.suffix)) fileName
                else "$fileName${recordType.suffix}")
        // After any stop or error the recorder is null, so each new session gets a fresh instance.
        if (recorder == null) {
            recorder = MediaRecorder()
        }

        audioManager.requestAudioFocus(null,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)

        try {
            // Runs inside the try, so an exception thrown by the callback takes the cleanup path
            // below.
            onStart(outputFile)
            recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder?.setOutputFormat(recordType.getOutputFormat())
            recorder?.setAudioEncoder(recordType.getEncoder())

            recorder?.setOutputFile(outputFile.absolutePath)
            // Converts seconds to milliseconds: 180 becomes 180000.
            recorder?.setMaxDuration((maxDuration * 1000).toInt())
            recorder?.setOnInfoListener(object : MediaRecorder.OnInfoListener {
                override fun onInfo(mediaRecorder: MediaRecorder?, what: Int, extra: Int) {
                    // Only the ticker is cancelled here and state stays RECORDING, so stop must
                    // still be called to release the recorder and report the file.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        tickTimer.cancel()
                        onMaxDuration(maxDuration)
                    }
                }
            })

            recorder?.setOnErrorListener(object : MediaRecorder.OnErrorListener {
                override fun onError(mediaRecorder: MediaRecorder?, what: Int, extra: Int) {
                    // Passes MediaRecorder's raw error code rather than one of this class's
                    // constants.
                    onError(what)
                    recorder?.reset()
                    recorder?.release()
                    recorder = null
                    state = STOPPED_STATE
                    audioManager.abandonAudioFocus(null)
                    Logger.error("MediaRecorder internal error! error code: $what")
                }

            })
            // MediaRecorder requires the source, format, encoder and output to be set before
            // prepare, and prepare before start.
            recorder?.prepare()
            recorder?.start()

            // These are set only after start succeeds, so a failure above leaves the recorder
            // stopped and startTime unchanged.
            state = RECORDING_STATE
            startTime = System.currentTimeMillis()

            tickTimer.start()
            onStarted(outputFile, recordType)
        } catch (e: IllegalStateException) {
            onError(STATE_ERROR)
            audioManager.abandonAudioFocus(null)
            recorder?.reset()
            recorder?.release()
            recorder = null
            state = STOPPED_STATE
        } catch (e: Throwable) {
            Logger.error("AudioRecorder Exception! message: ${e.message}")
            onError(STATE_ERROR)
            audioManager.abandonAudioFocus(null)
            recorder?.reset()
            recorder?.release()
            recorder = null
            state = STOPPED_STATE
        }
    }


    /**
     * Does nothing when stopped. The duration is whole seconds: a start at 1000 ms and stop at
     * 4500 ms gives 3. A final onTick with that value fires before onSaved or onDiscarded.
     */
    fun stop(save: Boolean) {
        if (state == STOPPED_STATE) return
        audioManager.abandonAudioFocus(null)
        try {
            recorder?.stop()
            recorder?.reset()
            recorder?.release()
            recorder = null
            state = STOPPED_STATE

            stopTime = System.currentTimeMillis()
            val duration = (stopTime - startTime) / 1000
            tickTimer.cancel()
            onTick(outputFile, duration)
            if (save) {
                onSaved(outputFile, recordType, duration)
            } else {
                onDiscarded(outputFile, recordType, duration)
            }
            startTime = UNSET_TIME
            stopTime = UNSET_TIME
        } catch (e: RuntimeException) {
            // Runtime exception means the recorder was put in an invalid state - the file should be discarded.
            state = STOPPED_STATE
            onError(STATE_ERROR)
            // The file is removed and neither onSaved nor onDiscarded runs on this path.
            outputFile.delete()
            tickTimer.cancel()
            recorder?.reset()
            recorder?.release()
            recorder = null
        } catch (e: Exception) {
            // Here the recorder is only released and state reset. No callback runs.
            state = STOPPED_STATE
            recorder?.reset()
            recorder?.release()
            recorder = null
        }
    }

    // Reports the elapsed time every 500 ms while recording
    private inner class TickTimer : CountDownTimer(Long.MAX_VALUE, 500) {
        /**
         * Left empty because a countdown of Long.MAX_VALUE milliseconds does not finish while
         * recording.
         */
        override fun onFinish() {
        }

        override fun onTick(millisUntilFinished: Long) {
            // The two-argument call resolves to the outer onTick lambda, not this override.
            onTick(outputFile, elapsedSeconds)
        }
    }
}
