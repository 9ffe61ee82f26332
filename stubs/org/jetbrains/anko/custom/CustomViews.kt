/*
 * Stand-in for Anko's customView builder (org.jetbrains.anko.custom, not served by any registry
 * here): builds a view of any class through its (Context) constructor, or (Context, AttributeSet)
 * with no attributes, runs init and adds it to the ViewManager.
 */
package org.jetbrains.anko.custom

import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : View> ViewManager.customView(theme: Int = 0, init: T.() -> Unit): T {
    val ctx = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = AnkoInternals.initiateView(ctx, T::class.java)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
