/*
 * Keeps one process-wide audio player for chat voice messages and keeps the message list in step
 * with it. init runs only while no player exists: it binds the adapter and registers the
 * callbacks, and later calls are ignored. Callers set currentModel, call play with a file path and
 * then call start. When playback completes or fails, the model's playing flag is cleared and the
 * whole list is redrawn.
 */
package ai.ling.luka.app.unit.weichat

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.unit.weichat.model.BaseChatModel
import ai.ling.audio.AudioPlayerHelper

import android.content.Context

import me.drakeet.multitype.MultiTypeAdapter

import java.io.File

object ChatAudioManager {

    private var player: AudioPlayerHelper? = null

    private var adapter : MultiTypeAdapter? = null

    /**
     * This is the model whose voice message is playing. Callers set it, and resetPlayback and both
     * player callbacks set its playing flag to false.
     */
    var currentModel: BaseChatModel? = null

    fun init(context: Context, adapter: MultiTypeAdapter) {
        if (player == null) {
            this.adapter = adapter
            player = AudioPlayerHelper(context)
            player?.setCallbacks(playerCallback)
        }
    }

    fun isInitialized(): Boolean {
        return player != null
    }

    ///////////////////////////////////
    //        Interface
    ///////////////////////////////////
    fun isPlaying(): Boolean {
        return player?.isPlaying() ?: false
    }

    /**
     * This only sets the data source, so playback begins with start(). It logs whether the file
     * exists, but passes the path on either way.
     */
    fun play(path: String) {
        logInfo("file exit ${File(path).exists()}")
        player?.setDataSource(path)
    }

    fun start() {
        player?.start()
    }

    fun stop() {
        player?.stop()
    }

    fun pause() {
        player?.stop()
    }

    fun resetPlayback() {
        pause()
        // The flag is cleared before the redraw so that the row is drawn in its stopped state.
        currentModel?.playing = false
        adapter?.notifyDataSetChanged()
    }

    /**
     * The callbacks are built lazily on the first init, so no callback object exists until a
     * player does.
     */
    private val playerCallback by lazy {
        AudioPlayerHelper.PlayCallbacks().apply {
            onCompletion = {
                logInfo("playerCallback  onComplete ${Thread.currentThread()}")
                currentModel?.playing = false
                adapter?.notifyDataSetChanged()
            }
            onError = {
                currentModel?.playing = false
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
