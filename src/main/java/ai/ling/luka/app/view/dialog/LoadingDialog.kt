/*
 * Shows a centered dialog with a looping frame animation. The view generator creates an image view
 * showing the first frame, reads the per-frame delay from an integer resource and posts the first
 * message to the inner Handler. Each handled message draws the current frame, advances the index
 * and reposts itself after that delay, so the loop keeps running until onDestroyView removes the
 * pending message. PbrApplication.useResourceManager() is checked again on every frame to choose
 * between ResourceManager drawables and drawable resource ids.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager

import android.os.Handler
import android.os.Message
import android.widget.ImageView

import org.jetbrains.anko.imageView

class LoadingDialog: BaseCenterDialog() {

    private lateinit var loadingView: ImageView
    /**
     * Index of the next frame to draw; it wraps to 0 after the last entry of whichever list is in
     * use on that frame.
     */
    private var frameIndex = 0
    private var frameDelay: Long = 0
    private val frameMessage = 1001
    private val handler = FrameHandler()

    private val resIds = listOf(
        R.drawable.loading_0, R.drawable.loading_1, R.drawable.loading_2,
        R.drawable.loading_3, R.drawable.loading_4, R.drawable.loading_5,
        R.drawable.loading_6, R.drawable.loading_7, R.drawable.loading_8
    )

    private val drawables = listOf(
        ResourceManager.icon(IconNormalString.LOADING_0),
        ResourceManager.icon(IconNormalString.LOADING_1),
        ResourceManager.icon(IconNormalString.LOADING_2),
        ResourceManager.icon(IconNormalString.LOADING_3),
        ResourceManager.icon(IconNormalString.LOADING_4),
        ResourceManager.icon(IconNormalString.LOADING_5),
        ResourceManager.icon(IconNormalString.LOADING_6)
    )

    init {
        setViewGenerator {
            loadingView = imageView { }.apply {
                if (PbrApplication.useResourceManager()) {
                    setImageDrawable(ResourceManager.icon(IconNormalString.LOADING_0))
                } else {
                    setImageResource(resIds[0])
                }
            }

            frameDelay = activity.resources.getInteger(R.integer.loading_frame_duration).toLong()
            // Starts the loop at once; every later frame is scheduled by the handler itself.
            handler.sendEmptyMessage(frameMessage)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the pending message is the only thing that ends the self-reposting loop, which
        // would otherwise keep setting frames on loadingView after the view is gone.
        handler.removeMessages(frameMessage)
    }

    inner class FrameHandler: Handler(){
        override fun handleMessage(msg: Message?) {
            if (msg?.what == frameMessage) {
                if (PbrApplication.useResourceManager()) {
                    loadingView.setImageDrawable(drawables[frameIndex])
                    frameIndex++
                    frameIndex %= drawables.size
                } else {
                    loadingView.setImageResource(resIds[frameIndex])
                    // With nine resource ids, index 8 draws the last frame, becomes 9, and the
                    // modulo turns it back to 0.
                    frameIndex++
                    frameIndex %= resIds.size
                }
                sendEmptyMessageDelayed(frameMessage, frameDelay)
            }
        }
    }
}
