/*
 * Stand-in for Anko's tabLayout builder (org.jetbrains.anko.design, not served by any registry
 * here): a design-library TabLayout added to the ViewManager after init.
 */
package org.jetbrains.anko.design

import android.support.design.widget.TabLayout
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.tabLayout(theme: Int = 0, init: TabLayout.() -> Unit): TabLayout {
    val view = TabLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
