/*
 * Builds a tab button with an icon centered in the view and a label pinned to its bottom center.
 * The property setters push the image and text straight into the child views. avaliable toggles
 * the enabled state of the view and icon, and switches the label between the emphasis and gray
 * colors.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.textView
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout

class TabIconView(ctx: Context) : RelativeLayout(ctx) {

    /**
     * The setter only forwards the value to the image view and does not store it in the backing
     * field.
     */
    var imageResource: Int = 0
        set(value) {
            imageView.setImageResource(value)
        }
    /**
     * The initial drawable is not passed to the image view, because a property initializer does
     * not run the custom setter.
     */
    var imageDrawable: Drawable? = ResourceManager.icon(IconNormalString.PUSH_HOVER)
        set(value) {
            imageView.setImageDrawable(value)
        }
    var text: String = ""
        set(value) {
            textView.text = value
        }

    /**
     * The initial true also skips this setter, so the text color stays at its default until
     * avaliable is assigned.
     */
    var avaliable: Boolean = true
        set(value) {
            field = value
            isEnabled = value
            imageView.isEnabled = value
            if (value) {
                textView.setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT_EMPHASIS))
            } else {
                textView.setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT_GRAY))
            }
        }

    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    init {
        // The tab fills its parent in both directions.
        layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)

        relativeLayout {
            lparams {
                width = matchParent
                height = matchParent
            }
            imageView = imageView {
                lparams {
                    centerHorizontally()
                    centerVertically()
                }
            }
            textView = textView {
                lparams {
                    centerHorizontally()
                    alignParentBottom()
                }
            }
        }
    }

}
