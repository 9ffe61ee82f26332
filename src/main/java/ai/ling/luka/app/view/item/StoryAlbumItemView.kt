package ai.ling.luka.app.view.item

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.entity.StoryAlbumEntity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView

/**
 * An album card: the square cover with the title under it, 101dp wide (three to a row).
 */
class StoryAlbumItemView(ctx: Context) : BaseItemView<StoryAlbumEntity>(ctx) {
    private val cover: ImageView
    private val title: TextView

    init {
        orientation = VERTICAL
        cover = imageView {
            layoutParams = LayoutParams(dip(101), dip(101))
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        title = textView {
            layoutParams = LayoutParams(dip(101), LayoutParams.WRAP_CONTENT).apply { topMargin = dip(6) }
            textSize = TextSizes.smallTextSize
            maxLines = 2
        }
    }

    override fun bindData(data: StoryAlbumEntity) {
        cachedData = data
        cover.setImageResource(R.drawable.place_holder_story_cover)
        data.coverUrlLarge?.let { cover.loadImage(it) }
        title.text = data.title ?: ""
    }
}
