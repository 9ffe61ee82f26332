/*
 * Turns a TextView inside a LinearLayout into the book detail action button. It is applied as a
 * function to the view and sets the layout params, theme background, text style and a click
 * handler. The click asks the fragment's presenter to load voices for recording, using the current
 * child and the fragment's book.
 */
package ai.ling.luka.app.unit.bookdetail

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.UserRepository
import android.view.Gravity
import android.widget.TextView
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding

internal class BookDetailButtonSetup(
    private val layout: _LinearLayout,
    private val fragment: BookDetailFragment
) : ((TextView) -> Unit) {
    override fun invoke(it: TextView) {
        layout.apply {
            // Inside layout.apply, so the _LinearLayout lparams extension is used. Width 0 with
            // weight 1 lets the button fill the space left after a 62dp margin on each side.
            it.lparams {
                width = it.dip(0)
                height = it.dip(36)
                weight = 1f
                horizontalMargin = it.dip(62)
                gravity = Gravity.CENTER_VERTICAL
            }

            // The button starts disabled, so clicks are ignored until something enables it.
            it.isEnabled = false
            it.padding = 0
            if (PbrApplication.isPinkTheme()) {
                it.setBackgroundResource(R.drawable.btn_bg_ffafoo)
            } else {
                it.setBackgroundResource(R.drawable.btn_bg_red)
            }
            it.setTextColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
            it.textSize = TextSizes.largeTextSize

            it.onClick {
                // The source is sent only in record mode; otherwise the request gets an empty
                // source.
                val source = if (fragment.isRecordMode) {
                    fragment.source
                } else {
                    ""
                }
                // With no current child, an empty child id is passed.
                fragment.presenter.loadVoicesForRecording(
                    CurrentChild.child?.id ?: "", fragment.bookId, source
                )
            }
        }
    }

}
