/*
 * Builds a bookshelf list header card with a text column on the left and an image on the right,
 * both at the same 115dp height. The text column takes the width the image leaves over, and its
 * detail text sits under the title through a RelativeLayout rule that points at the title's id. As
 * a BaseListFragment.OffsetRectProvider it gives the list a rect with only a 16dp top offset.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.elevateSmall
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.dip

class BookStatisticsEntranceHeader(val ctx: Context) : LinearLayout(ctx), BaseListFragment.OffsetRectProvider {
    /**
     * Both children use this height, so the text column and the image line up in one row.
     */
    private val headerHeight = dip(115)
    private val imageWidth = dip(170)
    /**
     * The detail text's ALIGN_START and BELOW rules point at this id; without an id those rules
     * would not resolve.
     */
    private val titleViewId = View.generateViewId()

    init {
        this.orientation = HORIZONTAL
        this.setBackgroundResource(R.drawable.bg_book_statistics_entrance)

        this.elevateSmall()

        addView(RelativeLayout(ctx).apply {
            // A width of 0 with weight 1 gives the column all the horizontal space left after the
            // 170dp image.
            layoutParams = LinearLayout.LayoutParams(0, headerHeight).apply {
                weight = 1.0f
            }

            addView(TextView(ctx).apply {
                id = titleViewId
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dip(20)
                    leftMargin = dip(17)
                }
                text = context.getString(R.string.book_shelf_book_statistics_entrance)
                textSize = 18f
                setTextColor(Color.WHITE)
            })

            addView(TextView(ctx).apply {
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dip(12)
                    // The detail text lines up with the title's start edge, so it takes on the
                    // title's 17dp left inset.
                    addRule(RelativeLayout.ALIGN_START, titleViewId)
                    addRule(RelativeLayout.BELOW, titleViewId)
                }
                text = context.getString(R.string.book_shelf_book_statistics_detail)
                textSize = TextSizes.xSmallTextSize
                setLineSpacing(0f, 1.3f)
                // It caps the width, so long detail text wraps instead of running under the image.
                maxWidth = dip(172)
                setTextColor(Color.WHITE)
            })
        }
        )

        addView(ImageView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(imageWidth, headerHeight)

            // The icon comes from ResourceManager or from the bundled drawable, depending on the
            // runtime flag.
            if (PbrApplication.useResourceManager()) {
                setImageDrawable(ResourceManager.icon(IconNormalString.ICON_BOOK_STATISTICS_ENTRANCE))
            } else {
                setImageResource(R.drawable.icon_book_statistics_entrance)
            }

            // CENTER_INSIDE only shrinks an image that is larger than the 170x115dp box and never
            // enlarges it.
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        })
    }

    /**
     * A new Rect is made on each call; only the top value is set, at 16dp.
     */
    override fun getOffsetRect(): Rect? {
        return Rect(0, dip(16), 0, 0)
    }
}
