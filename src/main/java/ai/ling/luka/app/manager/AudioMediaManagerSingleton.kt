/*
 * Runs one app-wide MediaPlayer for either a single AudioEntity or a list of URLs, along with
 * audio focus handling and a progress poll once per second. playAudio and playList first win audio
 * focus, then reset the player, set the source and prepare asynchronously. onPrepared starts
 * playback, and a mode-specific completion listener either ends playback or moves to the next item
 * in the list. The playing flag, current-item fields and callbacks are shared by the public
 * methods, the focus listener and the completion objects.
 */
package ai.ling.luka.app.manager

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.repo.entity.AudioEntity
import ai.ling.skel.utils.Logger
import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import java.io.IOException
import java.util.Locale

/**
 * 音频管理播放器
 */
object AudioMediaManagerSingleton : MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private const val PROGRESS_MESSAGE = 1001
    /**
     * Delay in milliseconds between progress messages.
     */
    private const val PROGRESS_INTERVAL = 1000

    var currentAudio: AudioEntity? = null
        private set
    var currentId: String = ""
        private set
    private var audioUrl: String? = ""
    private var currentUrl: String? = ""
    private var playlist = listOf<String>()
    /**
     * Used only in playlist mode. It indexes playlist, and playList resets it to 0.
     */
    private var currentIndex = 0

    /**
     * Yields an empty string when no single audio is set, which makes the progress poll report
     * zeros.
     */
    val currentAudioUrl: String?
        get() = if (currentAudio != null) currentAudio?.download_url else ""

    private var started = false
    /**
     * Set to true as soon as playback is requested, so isPlaying already reports true during async
     * preparation, while mediaPlayer.isPlaying is still false.
     */
    private var playing = false

    fun isPlaying() = mediaPlayer.isPlaying || playing

    /**
     * Handler() binds to the current thread's Looper, so the object must first be touched on a
     * thread that has one, and progress messages run on that thread.
     */
    private val handler: ProgressHandler = ProgressHandler()
    private var progressListener: ProgressListener? = null

    private val mediaPlayer = MediaPlayer()
    /**
     * Needs the application context from PbrApplication when the object is first accessed.
     */
    val audioManager = PbrApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val focusListeners = arrayListOf<FocusChangedListener>()

    var onPreparing: () -> Unit = {}
    var onStartPlay: () -> Unit = {}
    var onPlayComplete: () -> Unit = {}
    var onPlayError: () -> Unit = {}

    init {
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnErrorListener(this)
        // Kotlin runs initializers in textual order, so handler and mediaPlayer already exist
        // here. This first message starts a poll that keeps rescheduling itself.
        handler.sendEmptyMessage(PROGRESS_MESSAGE)
    }

    //播放音频
    fun playAudio(audio: AudioEntity?) {
        // If focus is refused, nothing changes and the previous item and state stay.
        if (audio != null && requestAudioFocus()) {
            currentAudio = audio
            updatePlaying(true)
            startAudioPlayback()
        }
    }

    fun playList(id: String, audioUrlList: List<String>) {
        // An empty list or refused focus leaves the previous playlist and index untouched.
        if (audioUrlList.isNotEmpty() && requestAudioFocus()) {
            currentId = id
            playlist = audioUrlList
            currentIndex = 0
            currentUrl = playlist.firstOrNull()
            updatePlaying(true)
            startUrlPlayback()
        }
    }

    private fun requestAudioFocus(): Boolean {
        // Asks for lasting focus on the music stream; only a granted result counts.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    private fun startUrlPlayback() {
        Logger.info("播放音频：%s", currentUrl)
        try {
            // reset returns the player to idle, so setDataSource is allowed whatever state the
            // previous playback left.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(currentUrl)
            mediaPlayer.prepareAsync()
            // Fires right after preparation is queued. onStartPlay follows later from onPrepared.
            onPreparing.invoke()
            mediaPlayer.setOnCompletionListener(PlaylistCompletionListener)
            // Once installed, this listener also stays in effect for later single-audio playback,
            // because startAudioPlayback sets no error listener.
            mediaPlayer.setOnErrorListener(PlaybackErrorListener)

            started = true
        } catch (e: IOException) {
            Logger.error("play error: %s", e.message)

            updatePlaying(false)
        } catch (e: IllegalStateException) {
            Logger.error("play error: %s", e.message)
            updatePlaying(false)
        }
    }

    private fun startAudioPlayback() {
        Logger.info("播放音频：%s", currentAudioUrl)
        try {
            mediaPlayer.reset()
            mediaPlayer.setDataSource(currentAudioUrl)
            mediaPlayer.prepareAsync()
            onPreparing.invoke()
            // The single-audio mode ends after this one item.
            mediaPlayer.setOnCompletionListener(SinglePlayCompletionListener)

            started = true
        } catch (e: IOException) {
            Logger.error("play error: %s", e.message)

            updatePlaying(false)
        } catch (e: IllegalStateException) {
            Logger.error("play error: %s", e.message)
            updatePlaying(false)
        }
    }

    //播放
    fun resume() {
        // Continues from the paused position.
        mediaPlayer.start()
        updatePlaying(true)
    }

    //停止播放
    fun stop() {
        // Clears every current-item field so the progress poll reports zeros and the next play
        // starts fresh.
        currentAudio = null
        currentUrl = ""
        currentId = ""
        mediaPlayer.stop()
        mediaPlayer.reset()
        started = false

        updatePlaying(false)
        // Releases focus so other apps can take it.
        audioManager.abandonAudioFocus(AudioFocusListener)
    }

    private fun updatePlaying(playing: Boolean) {
        if (this.playing != playing) {
            this.playing = playing
        }
    }

    /**
     * Invoked when the data source is ready for playback.
     * mp the MediaPlayer that is ready for playback
     *
     * @param mp MediaPlayer
     */
    override fun onPrepared(mp: MediaPlayer) {
        // onStartPlay runs just before the player actually starts.
        onStartPlay.invoke()
        mediaPlayer.start()
    }

    /**
     * Called when there is an error playing the current audio.
     * mp the MediaPlayer the error pertains to
     * what   the type of error that has occurred:
     * @param mp   media player
     * @param what error code
     * @param extra Extra code, specific to the error.
     * Typically implementation dependant.
     * @return true if the method handled the error, false if it didn't.
     * Returning false, or not having an OnErrorListener at all,
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Logger.error("播放错误")
        onPlayError.invoke()
        updatePlaying(false)
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true
    }

    /**
     * Called when the end of a media source has been reached during playback.
     * mp the MediaPlayer that reached the end of the file
     *
     * @param mp media player
     */
    override fun onCompletion(mp: MediaPlayer) {
        // no-op
    }

    fun addFocusListener(listener: FocusChangedListener?) {
        // A null listener is ignored. Duplicates are kept, so a listener added twice gets each
        // event twice, and removeFocusListener drops one occurrence.
        listener?.let { focusListeners.add(it) }
    }

    fun removeFocusListener(listener: FocusChangedListener) {
        focusListeners.remove(listener)
    }

    object AudioFocusListener : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            // Other focus changes, such as a transient loss that allows ducking, match no branch
            // and are ignored.
            when {
                // Transient loss reports PAUSE to listeners and pauses the player, keeping
                // the current item.
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    for (l in focusListeners) {
                        l.onFocusChanged(FocusChangedListener.FocusState.PAUSE)
                    }
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                        updatePlaying(false)
                    }
                }
                // Listeners are told START, then the player resumes from its position.
                focusChange == AudioManager.AUDIOFOCUS_GAIN -> {
                    for (l in focusListeners) {
                        l.onFocusChanged(FocusChangedListener.FocusState.START)
                    }
                    resume()
                }
                focusChange == AudioManager.AUDIOFOCUS_LOSS -> {
                    // On lasting loss, listeners are told STOP and stop() clears the current item.
                    audioManager.abandonAudioFocus(this)
                    for (l in focusListeners) {
                        l.onFocusChanged(FocusChangedListener.FocusState.STOP)
                    }
                    stop()
                }
            }
        }
    }

    interface FocusChangedListener {
        fun onFocusChanged(state: FocusState)

        enum class FocusState {
            PAUSE,
            STOP,
            START
        }
    }

    interface ProgressListener {
        fun onProgress(currentTime: String, totalTime: String, seconds: Long)
    }

    @SuppressLint("HandlerLeak")
    class ProgressHandler : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                PROGRESS_MESSAGE -> {
                    if (progressListener != null) {
                        // Without a single-audio URL zeros are reported; otherwise the player's
                        // position and duration, both in ms.
                        if (currentAudioUrl.isNullOrBlank()) {
                            progressListener!!.onProgress(formatTime(0), formatTime(0), 0)
                        } else {
                            // Position and duration are in milliseconds. For example, 65400 ms is
                            // reported as "01:05" with 65 seconds.
                            val timeMils = mediaPlayer.currentPosition.toLong()
                            val format = formatTime(timeMils)
                            val formatDuration = formatTime(mediaPlayer.duration.toLong())
                            progressListener!!.onProgress(format, formatDuration, timeMils / 1000)
                        }
                    }
                    // Rescheduled whether or not a listener is set, so polling never stops.
                    sendEmptyMessageDelayed(PROGRESS_MESSAGE, PROGRESS_INTERVAL.toLong())
                }
            }
        }
    }

    fun formatTime(time: Long): String {
        // Negative times count as zero. For example, 3725000 ms is 3725 s, which gives 1 h, 2 min
        // and 5 s.
        val currentSeconds = (if (time < 0) 0 else time / 1000).toInt()
        val second = currentSeconds % 60
        val minute = currentSeconds / 60 % 60
        val hour = currentSeconds / 3600
        // Hours appear only from one hour up, so 65000 ms gives "01:05" and 3725000 ms gives
        // "01:02:05".
        return if (hour > 0) {
            String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second)
        } else {
            String.format(Locale.US, "%02d:%02d", minute, second)
        }
    }

    /**
     * Puts back no-op lambdas so this app-wide object stops holding callers' closures.
     */
    fun resetCallbacks() {
        onPreparing = {}
        onStartPlay = {}
        onPlayComplete = {}
        onPlayError = {}
    }

    private object SinglePlayCompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer?) {
            // While looping, completion leaves the playing state and focus as they are.
            if (AudioMediaManagerSingleton.mediaPlayer.isLooping) return

            AudioMediaManagerSingleton.onPlayComplete.invoke()
            AudioMediaManagerSingleton.updatePlaying(false)
            AudioMediaManagerSingleton.audioManager.abandonAudioFocus(AudioMediaManagerSingleton.AudioFocusListener)

            Logger.info("播放完啦")
        }
    }

    private object PlaylistCompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer?) {
            // The list is non-empty, which playList guarantees before this listener is
            // set.
            if (AudioMediaManagerSingleton.currentIndex >= AudioMediaManagerSingleton.playlist.size - 1) {
                Logger.debug("Audio list play completed.")

                AudioMediaManagerSingleton.onPlayComplete.invoke()
                AudioMediaManagerSingleton.updatePlaying(false)
                AudioMediaManagerSingleton.audioManager.abandonAudioFocus(AudioMediaManagerSingleton.AudioFocusListener)
            } else {
                Logger.debug("Audio ${AudioMediaManagerSingleton.currentUrl} play completed, prepare to play next.")
                // The next item is the one after the current position in the list.
                AudioMediaManagerSingleton.currentIndex++
                AudioMediaManagerSingleton.currentUrl = AudioMediaManagerSingleton.playlist[AudioMediaManagerSingleton.currentIndex]
                // Plays the next URL under the focus already held, without a new request.
                AudioMediaManagerSingleton.startUrlPlayback()
            }
        }
    }

    private object PlaybackErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            // Unlike the object's own onError, this one logs nothing. It also returns true, so
            // completion does not follow.
            AudioMediaManagerSingleton.onPlayError.invoke()
            AudioMediaManagerSingleton.updatePlaying(false)
            return true
        }
    }

}
