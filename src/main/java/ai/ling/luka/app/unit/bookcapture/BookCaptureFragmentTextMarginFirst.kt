/*
 * Gives the text view an 11 dp bottom margin, converted to pixels through the view's context.
 */
package ai.ling.luka.app.unit.bookcapture

import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.dip

class BookCaptureFragmentTextMarginFirst(private val view: TextView) : (LinearLayout.LayoutParams) -> Unit {
override fun invoke(params: LinearLayout.LayoutParams) {
  params.bottomMargin = view.context.dip(11)
}
}
