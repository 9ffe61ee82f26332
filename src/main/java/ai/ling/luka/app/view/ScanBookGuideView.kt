/*
 * A RelativeLayout whose ImageView drawable callers replace through setTargetImageDrawable;
 * targetView is lateinit and must be assigned before that call.
 */
package ai.ling.luka.app.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.RelativeLayout
import org.jetbrains.anko.dip

class ScanBookGuideView
protected constructor(context: Context): RelativeLayout(context) {

    lateinit var ctx: Context
        private set
    private lateinit var targetView: ImageView
    lateinit var textContent: String
        private set
    // 7 dp in pixels, computed on first read.
    private val targetMarginEnd: Int by lazy { context.dip(7) }

    fun setTargetImageDrawable(imageDrawable : Drawable) {
        targetView.setImageDrawable(imageDrawable)
    }
}
