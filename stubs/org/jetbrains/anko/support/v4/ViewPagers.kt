/*
 * Stand-in for Anko's viewPager builder (org.jetbrains.anko.support.v4, not served by any
 * registry here): a support ViewPager added to the ViewManager after init.
 */
package org.jetbrains.anko.support.v4

import android.support.v4.view.ViewPager
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.viewPager(theme: Int = 0, init: ViewPager.() -> Unit): ViewPager {
    val view = ViewPager(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
