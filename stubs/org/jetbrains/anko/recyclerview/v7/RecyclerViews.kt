/*
 * Stand-in for Anko's recyclerView builder (org.jetbrains.anko.recyclerview.v7, not served by any
 * registry here): a support RecyclerView added to the ViewManager after init.
 */
package org.jetbrains.anko.recyclerview.v7

import android.support.v7.widget.RecyclerView
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.recyclerView(theme: Int = 0, init: RecyclerView.() -> Unit): RecyclerView {
    val view = RecyclerView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
