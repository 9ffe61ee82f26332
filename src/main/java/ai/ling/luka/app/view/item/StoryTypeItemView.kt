/*
 * Renders a story category as a grid cell, with an icon stacked above its name inside a centered
 * relative layout. The view tree is built once in the constructor, and the image and text views
 * are kept in fields for later binds. bindData then picks an icon by category id, tints it with
 * the main theme color and sets the label text.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.entity.Category
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent

class StoryTypeItemView(ctx: Context) : BaseItemView<Category>(ctx) {

    /**
     * Maps fixed category ids to bundled drawables. An id not listed here falls back to the
     * default book-type icon in bindData.
     */
    private val iconByTypeId = mutableMapOf(
        "5795c4892d4803e21c070a52" to R.drawable.story_type_story_house,
        "5795c48a2d4803e21c070a5c" to R.drawable.story_type_popular_science,
        "5795c4892d4803e21c070a54" to R.drawable.story_type_child_song,
        "5795c48a2d4803e21c070a58" to R.drawable.story_type_good_hobby,
        "5795c4892d4803e21c070a56" to R.drawable.story_type_good_night,
        "5795c48a2d4803e21c070a5a" to R.drawable.story_type_classical_sinology,
        "5795c48a2d4803e21c070a5e" to R.drawable.story_type_english_corner,
        "5795c48a2d4803e21c070a60" to R.drawable.story_type_happy_festival,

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

    /**
     * The image fills the parent size, and the label below it wraps its height and sits 8 dp under
     * the image.
     */
    init {
        relativeLayout {
            lparams {
                width = matchParent
                height = matchParent
                centerHorizontally()
                centerVertically()
            }
            gravity = Gravity.CENTER_VERTICAL
            verticalLayout {
                imageView = imageView {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                }
                typeName = textView {
                    lparams {
                        width = matchParent
                        height = wrapContent
                        topMargin = dip(8)
                    }
                }
            }
        }
    }

    override fun bindData(data: Category) {
        // Looks up the icon by data.id. For an id missing from the map, the elvis operator picks
        // the default icon instead.
        imageView.setImageResource(iconByTypeId[data.id] ?: R.drawable.icon_book_type_default)
        // The tint is applied on every bind, so each icon shows in the main theme color, including
        // the default one.
        imageView.setColorFilter(ResourceManager.color(AppColor.MAIN_THEME))

        // The label shows the category name as given, with no fallback text.
        typeName.text = data.name
    }
}
