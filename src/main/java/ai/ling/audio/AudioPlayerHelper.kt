/*
 * Wraps the NIM SDK's AudioPlayer so callers handle playback events with Kotlin lambdas instead of
 * implementing OnPlayListener. The one listener is registered at construction. It forwards each
 * player event to the PlayCallbacks object set most recently, and events that arrive before
 * setCallbacks do nothing. Callers set a data source, then start or stop playback and query its
 * state.
 */
package ai.ling.audio

import android.content.Context
import android.media.AudioManager
import com.netease.nimlib.sdk.media.player.AudioPlayer
import com.netease.nimlib.sdk.media.player.OnPlayListener

class AudioPlayerHelper(context: Context) {

    /**
     * Each handler defaults to an empty lambda, so callers override only the events they need.
     */
    class PlayCallbacks {
        var onPrepared: () -> Unit = {}
        var onCompletion: () -> Unit = {}
        var onInterrupt: () -> Unit = {}
        var onError: (String?) -> Unit = {}
        var onPlaying: (Long) -> Unit = {}
    }

    private val player = AudioPlayer(context)

    private var callbacks: PlayCallbacks? = null

    private var dataPath: String = ""

    private val playListener = object : OnPlayListener {
        override fun onPrepared() {
            callbacks?.onPrepared?.invoke()
        }

        override fun onCompletion() {
            callbacks?.onCompletion?.invoke()
        }

        override fun onInterrupt() {
            callbacks?.onInterrupt?.invoke()
        }

        override fun onError(error: String?) {
            callbacks?.onError?.invoke(error)
        }

        override fun onPlaying(curPosition: Long) {
            callbacks?.onPlaying?.invoke(curPosition)
        }
    }

    init {
        player.setOnPlayListener(playListener)
    }

    fun setDataSource(path: String) {
        dataPath = path
        player.setDataSource(path)
    }

    fun setCallbacks(callback: PlayCallbacks) {
        callbacks = callback
    }

    /**
     * Plays on the music stream unless the caller passes another AudioManager stream constant.
     */
    fun start(streamType: Int = AudioManager.STREAM_MUSIC) {
        player.start(streamType)
    }

    fun stop() {
        player.stop()
    }

    fun isPlaying(): Boolean {
        return player.isPlaying
    }
}
