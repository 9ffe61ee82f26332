/*
 * Builds the vertical card with Anko in init; bindData keeps the entity in BaseItemView's
 * cachedData and fills the cover and name.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.entity.BookEntity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView

/**
 * A book card: the cover with the name under it, 101dp wide (search results and topic sets).
 */
class BookItemView(ctx: Context) : BaseItemView<BookEntity>(ctx) {
    private val cover: ImageView
    private val name: TextView

    init {
        orientation = VERTICAL
        cover = imageView {
            layoutParams = LayoutParams(dip(101), dip(135))
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        name = textView {
            layoutParams = LayoutParams(dip(101), LayoutParams.WRAP_CONTENT).apply { topMargin = dip(6) }
            textSize = TextSizes.smallTextSize
            // Long names wrap to at most two lines under the cover.
            maxLines = 2
        }
    }

    override fun bindData(data: BookEntity) {
        cachedData = data
        // The placeholder goes first so a reused card does not show the previous book's cover
        // while the new one loads.
        cover.setImageResource(R.drawable.place_holder_story_cover)
        cover.loadImage(data.coverUrl)
        name.text = data.name
    }
}
