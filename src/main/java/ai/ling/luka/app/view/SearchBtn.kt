package ai.ling.luka.app.view

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/** Search entry at the top of a list: a rounded bar with a search icon; the host sets the click. */
class SearchBtn(ctx: Context) : LinearLayout(ctx) {

    init {
        layoutParams = LayoutParams(matchParent, dip(56))
        setPadding(dip(16), dip(10), dip(16), dip(10))
        addView(ImageView(ctx).apply {
            setImageResource(android.R.drawable.ic_menu_search)
            scaleType = ImageView.ScaleType.CENTER
            background = GradientDrawable().apply {
                setColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                cornerRadius = dip(18).toFloat()
            }
        }, LayoutParams(matchParent, matchParent))
    }
}
