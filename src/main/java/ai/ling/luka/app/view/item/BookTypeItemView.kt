/*
 * Renders one 60dp book-category row with a 24dp icon and the category title. The layout is built
 * once in init. bindData can then be called repeatedly, and each call replaces the icon and text,
 * which suits reused rows. The icon comes from a fixed table keyed by category id, falls back to a
 * default, and is always tinted with the theme colour.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.entity.BookTypeEntity

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import org.jetbrains.anko.*

class BookTypeItemView(ctx: Context) : BaseItemView<BookTypeEntity>(ctx) {

    // Keys must exactly match data.categoryId strings. Any id not listed gets the default icon,
    // and two ids share icon_chinese_culture.
    private val iconMap = mutableMapOf(
        "59242258c3666e265e792a22" to R.drawable.icon_healthy_life,
        "59242258c3666e265e792a23" to R.drawable.icon_social_study,
        "59242259c3666e265e792a24" to R.drawable.icon_sicence_konwledge,
        "59242259c3666e265e792a25" to R.drawable.icon_art_study,
        "59242259c3666e265e792a26" to R.drawable.icon_lang_study,
        "59242259c3666e265e792a27" to R.drawable.icon_chinese_culture,
        "5ab1c584dd43e05aaf4a3cb2" to R.drawable.zero_two_years_old,
        "5ab1c584dd43e05aaf4a3cb3" to R.drawable.three_five_years_old,
        "5ab1c584dd43e05aaf4a3cb4" to R.drawable.six_eight_years_old,
        "5ab1c584dd43e05aaf4a3cb5" to R.drawable.nine_twelve_years_old,
        "5ab1c584dd43e05aaf4a3cb6" to R.drawable.award_wining,
        "5ab1c584dd43e05aaf4a3cb7" to R.drawable.best_sellers,
        "5ab1c584dd43e05aaf4a3cb8" to R.drawable.other_language,
        "5ab1c50bdd43e05a410e0d02" to R.drawable.stories,
        "5ab1c50bdd43e05a410e0d03" to R.drawable.songs,
        "5ab1c50bdd43e05a410e0d04" to R.drawable.icon_chinese_culture,
        "5ab1c50bdd43e05a410e0d05" to R.drawable.chinese
    )
    private lateinit var imageView: ImageView
    private lateinit var typeName: TextView

    init {
        relativeLayout {
            lparams {
                width = matchParent
                height = dip(60)
            }
            // This centres the inner icon-and-title row vertically within the 60dp height.
            gravity = Gravity.CENTER_VERTICAL

            linearLayout {

                imageView = imageView {
                    lparams {
                        width = dip(24)
                        height = dip(24)
                    }
                }

                typeName = textView {
                    lparams {
                        leftMargin = dip(8)
                    }
                }
            }
        }
    }

    override fun bindData(data: BookTypeEntity) {
        // For example, "5ab1c50bdd43e05a410e0d03" yields songs, while an id missing from the map
        // yields icon_book_type_default.
        val iconResId = iconMap[data.categoryId] ?: R.drawable.icon_book_type_default
        imageView.imageResource = iconResId
        // The tint is reapplied on every bind, so each icon, whatever its own colours, is drawn in
        // the main theme colour.
        imageView.setColorFilter(ResourceManager.color(AppColor.MAIN_THEME))
        typeName.text = data.title
    }

}
