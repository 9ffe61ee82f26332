package ai.ling.luka.app.view.item

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.entity.StoryEntity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.view

/**
 * A story track row under an optional top line: play or stop icon (by [StoryEntity.playing]),
 * title and duration (m:ss).
 */
class StoryItemView(ctx: Context) : BaseItemView<StoryEntity>(ctx) {
    private val topLine: View
    private lateinit var playIcon: ImageView
    private lateinit var title: TextView
    private lateinit var duration: TextView

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        topLine = view {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 1)
            backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
        }
        linearLayout {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dip(56))
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dip(20), 0, dip(20), 0)
            playIcon = imageView { layoutParams = LayoutParams(dip(24), dip(24)) }
            title = textView {
                layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = dip(12) }
                gravity = Gravity.START
                maxLines = 1
            }
            duration = textView {
                textSize = TextSizes.xSmallTextSize
                setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT_GRAY))
            }
        }
    }

    fun setTopLineVisible(visible: Boolean) {
        topLine.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun bindData(data: StoryEntity) {
        cachedData = data
        playIcon.setImageResource(if (data.playing) R.drawable.icon_story_stop else R.drawable.icon_story_play)
        title.text = data.title
        duration.text = String.format("%d:%02d", data.duration / 60, data.duration % 60)
    }
}
