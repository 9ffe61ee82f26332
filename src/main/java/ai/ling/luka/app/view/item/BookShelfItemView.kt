package ai.ling.luka.app.view.item

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.entity.BooKShelfEntity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView

/**
 * A book on the shelf: cover and name; a book that cannot be opened (status other than 1) is
 * dimmed.
 */
class BookShelfItemView(ctx: Context) : BaseItemView<BooKShelfEntity>(ctx) {
    private val cover: ImageView
    private val name: TextView

    init {
        orientation = VERTICAL
        cover = imageView {
            layoutParams = LayoutParams(dip(96), dip(128))
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        name = textView {
            layoutParams = LayoutParams(dip(96), LayoutParams.WRAP_CONTENT).apply { topMargin = dip(6) }
            textSize = TextSizes.smallTextSize
            maxLines = 2
        }
    }

    override fun bindData(data: BooKShelfEntity) {
        cachedData = data
        cover.setImageResource(R.drawable.place_holder_story_cover)
        cover.loadImage(data.coverUrl)
        name.text = data.name
        alpha = if (data.status == 1) 1f else 0.4f
    }
}
