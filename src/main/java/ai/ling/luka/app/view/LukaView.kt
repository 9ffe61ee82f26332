package ai.ling.luka.app.view

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.LottieString
import ai.ling.luka.app.ResourceManager.LukaAnimationView
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Rect
import android.media.AudioManager
import android.media.SoundPool
import android.view.MotionEvent
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView

/**
 * The robot figure of the home tab. It loops the animation of the robot's state ([curScope]);
 * a touch inside one of the regions given by [addAnimation] plays that region's animation once,
 * with its sound, tells [callBack] (the speech bubble hides), then goes back to the loop.
 */
class LukaView(ctx: Context, var callBack: AnimationPlayedCallBack? = null) : FrameLayout(ctx) {

    interface AnimationPlayedCallBack {
        fun hideBubble()
    }

    enum class Scope(val path: String) {
        IDLE("lottie/luka_stand_by.json"),
        BOOK("lottie/luka_reading_go.json"),
        SLEEP("lottie/luka_power_off.json"),
        STORY("lottie/luka_music.json")
    }

    /**
     * A touch region in this view's pixels. The animation is the asset [path], else [lottie];
     * [unboundPath] is the figure's variant for a robot not bound yet (no caller gives one).
     */
    inner class AnimationItem(val path: String?, val rect: Rect, val sound: Int,
                              val unboundPath: String? = null, val lottie: LottieString? = null)

    private val soundPool = SoundPool(2, AudioManager.STREAM_MUSIC, 0)
    // Sound ids of this view's pool, handed to AnimationItem by the caller.
    val SOUND_LUKA_HAPPY_JUMP_BIND = soundPool.load(ctx, R.raw.luka_happy_jump, 1)
    val SOUND_LUKA_RIGHT_DOWN = soundPool.load(ctx, R.raw.luka_right_down, 1)
    val SOUND_LUKA_LEFT_DOWN = soundPool.load(ctx, R.raw.luka_left_down, 1)
    val SOUND_LUKA_SIT = soundPool.load(ctx, R.raw.luka_sit, 1)
    val SOUND_LUKA_TOUCH_HEAD = soundPool.load(ctx, R.raw.luka_touch_head, 1)
    val SOUND_HOME_NOSE = soundPool.load(ctx, R.raw.home_nose, 1)
    val SOUND_HOME_FOOT = soundPool.load(ctx, R.raw.home_foot, 1)

    private val items = mutableListOf<AnimationItem>()
    private val animationView = LukaAnimationView(ctx)
    private var playingItem: AnimationItem? = null

    var curScope: Scope = Scope.IDLE
        set(value) {
            val changed = field != value
            field = value
            if (changed && playingItem == null) playScope()
        }

    /**
     * True stops the animation where it is and ignores touches; false goes on.
     */
    var pause: Boolean = false
        set(value) {
            field = value
            if (value) animationView.pauseAnimation() else animationView.resumeAnimation()
        }

    init {
        addView(animationView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            // Lottie reports the end only of a run that reached it, not of a cancelled one.
            override fun onAnimationEnd(animation: Animator?) {
                if (playingItem != null) {
                    playingItem = null
                    playScope()
                }
            }
        })
        playScope()
    }

    fun addAnimation(item: AnimationItem) {
        items.add(item)
    }

    private fun playScope() {
        animationView.cancelAnimation()
        animationView.setAnimation(curScope.path, LottieAnimationView.CacheStrategy.Strong)
        animationView.loop(true)
        animationView.playAnimation()
    }

    private fun play(item: AnimationItem) {
        animationView.cancelAnimation()
        playingItem = item
        if (item.path != null) {
            animationView.setAnimation(item.path, LottieAnimationView.CacheStrategy.Strong)
        } else if (item.lottie != null) {
            animationView.setAnimationID(item.lottie, LottieAnimationView.CacheStrategy.Strong)
        }
        animationView.loop(false)
        animationView.playAnimation()
        soundPool.play(item.sound, 1f, 1f, 1, 0, 1f)
        callBack?.hideBubble()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (pause || event.action != MotionEvent.ACTION_DOWN) return super.onTouchEvent(event)
        val item = items.firstOrNull { it.rect.contains(event.x.toInt(), event.y.toInt()) }
            ?: return super.onTouchEvent(event)
        play(item)
        return true
    }
}
