/*
 * Builds a guide bubble: a background box that holds an icon, with a title and body text to the
 * right of it, and under the box an end-aligned target image. All child views are made in init and
 * kept in lateinit fields. The public properties and setTargetImageDrawable write through to those
 * views. Property initializers set only the backing fields and do not run the setters, so the
 * starting values never reach the views.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.textView as customTextView
import ai.ling.luka.app.repo.network.ApiClient
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.endOf
import org.jetbrains.anko.imageView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.verticalLayout

class GuideView(val ctx: Context, val textContent: String): RelativeLayout(ctx) {
    /**
     * The setter writes titleView, which is only assigned in init, so the assignment takes effect
     * only after construction.
     */
    var title: String = ""
        set(value) {
            field = value
            titleView.text = value
        }

    /**
     * guideIcon and guideDrawable both replace lukaImage's content, and whichever is set last is
     * the one shown.
     */
    var guideIcon: Int = R.drawable.icon_guide_default
        set(value) {
            field = value
            lukaImage.setImageResource(value)
        }

    /**
     * This starting value is never applied to lukaImage, because init sets the image on its own.
     */
    var guideDrawable: Drawable? = ResourceManager.icon(IconNormalString.MACHI_HEAD)
        set(value) {
            field = value
            lukaImage.setImageDrawable(value)
        }

    /**
     * It is worked out on first use, inside init, when the view already has a context for dip.
     */
    val targetMarginEnd : Int by lazy { dip(7) }

    private lateinit var lukaImage: ImageView
    private lateinit var titleView: TextView
    private lateinit var textContentView: TextView
    private lateinit var targetView: ImageView

    init {
        verticalLayout {
            relativeLayout {
                // The width is fixed at 280dp, and the height is 106dp for Chinese and 155dp for
                // any other language.
                lparams(dip(280), if (ApiClient.isChineseLanguage) dip(106) else dip(155))

                if (PbrApplication.useResourceManager()) {
                    background = ResourceManager.icon(IconNormalString.BG_GUIDE)
                } else {
                    setBackgroundResource(R.drawable.bg_guide)
                }

                lukaImage = imageView {
                    id = View.generateViewId()
                    lparams {
                        centerVertically()
                    }

                    // Both branches load through ResourceManager, but each looks the key up in a
                    // different icon set.
                    if (PbrApplication.useResourceManager()) {
                        setImageDrawable(ResourceManager.icon(IconNormalString.BG_GUIDE_TIP))
                    } else {
                        setImageDrawable(ResourceManager.icon(IconString.BG_GUIDE_TIP))
                    }
                }

                // title is still empty here, so the text shows only after title is assigned.
                titleView = customTextView(title) {
                    lparams {
                        // endOf needs the id set on lukaImage above.
                        endOf(lukaImage)
                        alignParentTop()
                    }
                }

                textContentView = customTextView(textContent) {
                    lparams {
                        endOf(lukaImage)
                        alignParentBottom()
                    }
                }
            }

            targetView = imageView {
                lparams {
                    // Inside the vertical layout, END gravity puts the target under the box at its
                    // end edge, inset by targetMarginEnd.
                    gravity = Gravity.END
                    marginEnd = targetMarginEnd
                }
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
        }
    }

    /**
     * targetView gets no default image, so it stays empty until this is called.
     */
    fun setTargetImageDrawable(imageDrawable: Drawable) {
        targetView.setImageDrawable(imageDrawable)
    }
}
