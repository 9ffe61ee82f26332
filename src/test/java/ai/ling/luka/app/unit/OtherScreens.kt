package ai.ling.luka.app.unit

import android.view.View
import android.view.ViewGroup

/** Every view of the given class in this view's tree. */
fun <T : View> View.all(cls: Class<T>): List<T> =
    (if (cls.isInstance(this)) listOf(cls.cast(this)) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(cls) } } ?: emptyList())
