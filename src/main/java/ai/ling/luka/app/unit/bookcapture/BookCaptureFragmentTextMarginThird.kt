/*
 * Sets an 18 dp bottom margin, converted to pixels with the text view's context, on the given
 * params.
 */
package ai.ling.luka.app.unit.bookcapture

import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.dip

class BookCaptureFragmentTextMarginThird(private val view: TextView) : (LinearLayout.LayoutParams) -> Unit {
override fun invoke(params: LinearLayout.LayoutParams) {
  params.bottomMargin = view.context.dip(18)
}
}
