/*
 * Stand-in for Anko (org.jetbrains.anko, not served by any registry here). ONLY the members that
 * ai.ling.lib.skel (BaseScreen, DisplayConfig, NetworkMonitor) needs beyond Async.kt, kept apart
 * so they can be merged into the full Anko stand-in and duplicates dropped: system services as
 * Context properties, and the UI builder (Fragment.UI, frameLayout).
 */
package org.jetbrains.anko

import android.app.Fragment
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

val Context.wifiManager: WifiManager
    get() = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

/** Builds views for owner; the first view added becomes [view]. */
class AnkoContext<out T>(val ctx: Context, val owner: T) : ViewManager {
    lateinit var view: View
        private set

    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        if (!this::view.isInitialized) this.view = view
    }

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {}

    override fun removeView(view: View) {}
}

fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> =
    AnkoContext<Fragment>(activity, this).apply(init)

/** A FrameLayout filled by init, then added to this parent. */
fun ViewManager.frameLayout(init: FrameLayout.() -> Unit): FrameLayout {
    val context = if (this is AnkoContext<*>) ctx else (this as ViewGroup).context
    val layout = FrameLayout(context).apply(init)
    if (this is ViewGroup) addView(layout) else addView(layout, null)
    return layout
}
