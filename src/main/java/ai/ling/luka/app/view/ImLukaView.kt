/*
 * Hosts one looping Lottie animation, centred and enlarged, that starts with a default stand-by
 * asset. playAnimation switches to another asset path and remembers it, and each reattach to a
 * window replays the last path set.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.ResourceManager.LukaAnimationView
import android.content.Context
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import org.jetbrains.anko.dip

class ImLukaView(val ctx: Context): RelativeLayout(ctx){

    private val defaultPath = "lottie/luka_stand_by.json"

    private var currentPath = defaultPath

    private lateinit var animationView: LukaAnimationView

    init {

        animationView = LukaAnimationView(ctx).apply {
            layoutParams = LayoutParams(dip(79.787f), dip(78.7234f)).apply {
                addRule(CENTER_IN_PARENT)
            }
            // Scales the view about its centre and lifts it 10dp without changing its laid-out
            // size.
            scaleX = 1.45f
            scaleY = 1.45f
            translationY = dip(-10).toFloat()
            setAnimation(defaultPath, LottieAnimationView.CacheStrategy.Strong)
            loop(true)
            playAnimation()
        }

        addView(animationView)

    }

    fun playAnimation(path: String) {
        // A blank path falls back to the default animation.
        currentPath = if (path.isBlank()) defaultPath else path
        // 停止上一个
        animationView.cancelAnimation()
        // 播放新的
        animationView.setAnimation(currentPath, LottieAnimationView.CacheStrategy.Strong)
        animationView.loop(true)
        // Playback starts 200ms later through this view's message queue, not immediately.
        postDelayed({
            animationView.playAnimation()
        }, 200)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Restarts the remembered animation on every attach.
        playAnimation(currentPath)

    }

}
