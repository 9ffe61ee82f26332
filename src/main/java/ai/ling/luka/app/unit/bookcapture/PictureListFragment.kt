/*
 * Holds TakePictureView, a vertical-centred row of a 40×52 dp centre-cropped thumbnail followed by
 * a white count label. Callers push new state through update, which replaces both parts at once.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.base.BaseFragment
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.dip

class PictureListFragment : BaseFragment() {

    /**
     * The capture bar's picture button: the last page taken and the number of pages.
     */
    class TakePictureView(context: Context) : LinearLayout(context) {
        private val thumbView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val countView = TextView(context).apply { setTextColor(Color.WHITE) }

        init {
            gravity = Gravity.CENTER_VERTICAL
            addView(thumbView, LayoutParams(dip(40), dip(52)))
            addView(countView)
        }

        fun update(count: Int, thumb: Bitmap?) {
            thumbView.setImageBitmap(thumb)
            // A count of zero or less clears the label, and a null thumb clears the image.
            countView.text = if (count > 0) count.toString() else ""
        }
    }
}
