/*
 * Styling, visibility, elevation, animation and image helpers are added to Android views as
 * extension functions. The Anko factories textView and button set app defaults before the caller's
 * init block. The visibility and elevation setters return the view with its own type so calls can
 * chain. Glide image loads wait until the view is attached through whenAttached. spin keeps
 * rotating the view until stopSpin cancels its animator.
 */
package ai.ling.luka.app.extension

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.Spacing
import ai.ling.luka.app.constant.TextSizes.largeTextSize
import ai.ling.luka.app.constant.TextSizes.mediumTextSize
import android.graphics.Typeface
import android.os.Build
import android.support.v4.view.ViewCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.StringSignature
import java.io.File
import org.jetbrains.anko.button
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * The try and the catch both yield Typeface.DEFAULT, so tf is always the default typeface, built
 * once on first use.
 */
val tf: Typeface by lazy {
    try {
        Typeface.DEFAULT
    } catch (e: Throwable) {
        Typeface.DEFAULT
    }
}

/**
 * Defaults are set before init so init can override them, but text is assigned after init, so the
 * text parameter, null by default, replaces any text set inside init.
 */
inline fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit = {}): TextView = textView {
    textColor = ResourceManager.color(AppColor.MAIN_CONTENT)
    textSize = mediumTextSize
    typeface = tf
    gravity = Gravity.CENTER
    ellipsize = TextUtils.TruncateAt.END

    init()
    this.text = text
}

/**
 * Uses the same order as textView, and on API 21 and above it also raises the button by
 * Spacing.spacingLarge.
 */
inline fun ViewManager.button(text: CharSequence? = null, init: Button.() -> Unit = {}): Button = button {
    textColor = ResourceManager.color(AppColor.MAIN_CONTENT)
    textSize = largeTextSize
    typeface = tf
    gravity = Gravity.CENTER
    elevateLarge()

    init()
    this.text = text
}

/**
 * Returning the receiver as T lets calls such as view.show().elevateSmall() chain.
 */
fun <T: View>T.show():T {
    visibility = View.VISIBLE
    return this
}

fun <T: View>T.invisible(): T {
    visibility = View.INVISIBLE
    return this
}

fun <T: View>T.gone(): T {
    visibility = View.GONE
    return this
}

/**
 * If the view is already attached, attached runs right away; otherwise it runs only when the
 * listener fires.
 */
fun <V: View> V.whenAttached(onDetached: ((View) -> Unit)? = null, attached: (View) -> Unit) {
    if (ViewCompat.isAttachedToWindow(this)) {
        attached.invoke(this)
    }

    // When the view is already attached and onDetached is given, the listener is still added, so
    // attached runs now and again on every later attach. Without onDetached, the listener
    // removes itself after its first attach.
    if (!ViewCompat.isAttachedToWindow(this) || onDetached != null) {
        addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                if (onDetached == null) view.removeOnAttachStateChangeListener(this)
                attached.invoke(view)
            }

            override fun onViewDetachedFromWindow(view: View) {
                onDetached?.invoke(view)
            }
        })
    }
}

/**
 * Each turn resets rotation to 0 and rotates linearly to 360 degrees in 1000 ms, and the end
 * action starts the next turn, so the loop never stops by itself.
 */
fun View.spin() {
    val animation = this.animate()
        .setInterpolator(LinearInterpolator())
        .setDuration(1000)

    this.rotation = 0f
    animation.rotation(360f).withEndAction {
        this.spin()
    }
}

/**
 * A cancelled view animation does not run its end action, which ends the spin loop.
 */
fun View.stopSpin() {
    this.rotation = 0f
    this.animate().cancel()
}

/**
 * Below API 21 the elevation is not set, but the view is still returned for chaining.
 */
fun <T: View>T.elevate(elevation: Float): T {
    if (android.os.Build.VERSION.SDK_INT >= 21) {
        this.elevation = elevation
    }
    return this
}

fun <T: View>T.elevateSmall() = this.elevate(Spacing.spacingSmall)

fun <T: View>T.elevateMedium() = this.elevate(Spacing.spacingMedium)

fun <T: View>T.elevateLarge() = this.elevate(Spacing.spacingLarge)

fun ImageView.loadImage(v: String) {
    whenAttached {
        Glide.with(this.context)
            .load(v)
            .into(this)
    }
}

/**
 * Unlike loadImage, which hands the string to Glide unchanged, this treats v as a file path and
 * turns off Glide's fade-in animation.
 */
fun ImageView.loadFile(v: String) {
    whenAttached {
        Glide.with(this.context)
            .load(File(v))
            .dontAnimate()
            .into(this)
    }
}

fun ImageView.loadFileTimeStamped(v: String) {
    whenAttached {
        // The current time as signature keeps a changed file from being served from the cache
        Glide.with(this.context)
            .load(File(v))
            .signature(StringSignature(System.currentTimeMillis().toString()))
            .dontAnimate()
            .into(this)
    }
}
