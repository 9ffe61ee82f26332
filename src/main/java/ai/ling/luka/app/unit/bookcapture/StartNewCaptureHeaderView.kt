/*
 * Header item for the capture list. It is a tappable rounded card holding an icon, a title and a
 * hint line, with a shadow image below it. The layout is built once in init with Anko. A tap calls
 * the replaceable onClick property. The view also gives the list fragment its outer margins
 * through getOffsetRect. It carries no data, so binding does nothing.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.textView
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.verticalLayout

class StartNewCaptureHeaderView(
    private val fragment: CaptureListFragment,
    context: Context
) : BaseItemView<Void>(context), BaseListFragment.OffsetRectProvider {

    init {
        verticalLayout {
            lparams(matchParent) { }
            verticalLayout {
                lparams(matchParent) { }
                // The onClick property is read only when the card is tapped. By then the
                // property's initializer below has run, even though it is declared after this init
                // block, and a replacement assigned later is also used.
                onClick {
                    onClick()
                }
                gravity = Gravity.CENTER_HORIZONTAL
                backgroundResource = R.drawable.bg_round_6_fff
                imageView {
                    lparams { }
                    imageResource = R.drawable.icon_start_new_book_capture
                }
                verticalLayout {
                    textView(fragment.ctx.str(R.string.book_capture_start_new_capture_book)) { }
                    // The hint text depends on PbrApplication.isMaJia.
                    textView(
                        fragment.ctx.str(
                            if (PbrApplication.isMaJia) {
                                R.string.book_capture_start_new_capture_book_hint_machi
                            } else {
                                R.string.book_capture_start_new_capture_book_hint
                            }
                        )
                    ) { }
                    gravity = Gravity.CENTER_HORIZONTAL
                }.lparams(matchParent, matchParent) { }
            }
            // Shadow image stacked under the card in the outer vertical layout.
            imageView {
                lparams { }
                backgroundResource = R.drawable.book_capture_shadow
            }
        }

    }

    /**
     * Defaults to StartNewCaptureOnClick; callers may assign another handler.
     */
    var onClick: () -> Unit = StartNewCaptureOnClick

    override fun bindData(data: Void) {

    }

    /**
     * Margins of 14dp at left and right, 16dp on top and none at the bottom, converted to pixels.
     * At density 2 this gives Rect(28, 32, 28, 0).
     */
    override fun getOffsetRect(): Rect = Rect(context.dip(14), context.dip(16), context.dip(14), context.dip(0))
}
