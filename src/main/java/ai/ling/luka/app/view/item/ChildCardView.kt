package ai.ling.luka.app.view.item

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.skel.view.CircleImageView
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.verticalLayout

/**
 * A child's card in the baby select list: avatar (the boy or girl picture until the URL loads),
 * nickname and birthday. Setting [child] shows it.
 */
class ChildCardView(ctx: Context) : BaseItemView<ChildEntity>(ctx) {
    var child: ChildEntity? = null
        set(value) {
            field = value
            value?.let { bindData(it) }
        }

    private val avatar = CircleImageView(ctx)
    private lateinit var nickname: TextView
    private lateinit var birthday: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dip(88))
        backgroundResource = R.drawable.bg_round_6_fff
        addView(avatar, LayoutParams(dip(56), dip(56)).apply { leftMargin = dip(20) })
        verticalLayout {
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = dip(16) }
            nickname = textView { gravity = Gravity.START }
            birthday = textView {
                gravity = Gravity.START
                textSize = TextSizes.smallTextSize
                setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT_GRAY))
            }
        }
    }

    override fun bindData(data: ChildEntity) {
        cachedData = data
        avatar.setImageResource(if (data.sex == 2) R.drawable.header_girl else R.drawable.header_boy)
        if (data.avatar.isNotBlank()) avatar.setImageUrl(data.avatar)
        nickname.text = data.nickname
        birthday.text = data.birthday
    }
}
