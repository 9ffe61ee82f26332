/*
 * Owns at most one MediaPlayer and one Surface wrapped around this view's SurfaceTexture; the
 * texture callbacks create and release the surface and attach it to whichever player exists.
 * setVideoPath releases the old player and prepares a new one asynchronously, and the prepared and
 * playWhenReady flags decide whether start and pause act at once or the prepared listener starts
 * playback later.
 */
package ai.ling.luka.app.view

import ai.ling.skel.utils.Logger
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView

/**
 * Plays a video file on a TextureView at the view's fixed size. start() before the surface or
 * the player is ready plays as soon as both are.
 */
class FixedTextureVideoView(ctx: Context) : TextureView(ctx), TextureView.SurfaceTextureListener {

    private var player: MediaPlayer? = null
    /**
     * Start and pause are only valid after preparation; this flag guards both.
     */
    private var prepared = false
    private var playWhenReady = false
    private var surface: Surface? = null
    private var onCompletion: () -> Unit = {}

    init {
        surfaceTextureListener = this
    }

    fun setOnCompletionListener(listener: () -> Unit) {
        onCompletion = listener
    }

    fun setVideoPath(path: String) {
        stopVideo()
        prepared = false
        player = MediaPlayer().apply {
            setOnPreparedListener {
                prepared = true
                if (playWhenReady) it.start()
            }
            setOnCompletionListener { onCompletion() }
            try {
                setDataSource(path)
                // Null before the texture is available; onSurfaceTextureAvailable attaches it
                // later.
                surface?.let { setSurface(it) }
                prepareAsync()
            } catch (e: Exception) {
                Logger.error("video $path: $e")
            }
        }
    }

    fun start() {
        playWhenReady = true
        if (prepared) player?.start()
    }

    fun pause() {
        playWhenReady = false
        if (prepared) player?.pause()
    }

    fun stopVideo() {
        playWhenReady = false
        player?.release()
        player = null
        prepared = false
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture).also { player?.setSurface(it) }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        player?.setSurface(null)
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
