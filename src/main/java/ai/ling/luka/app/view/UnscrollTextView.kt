/*
 * A TextView whose touch handler always returns false without calling the superclass, so it never
 * scrolls or consumes touches.
 */
package ai.ling.luka.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

class UnscrollTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0): TextView(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

}
