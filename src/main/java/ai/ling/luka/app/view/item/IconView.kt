/*
 * Shows a 50 dp icon centred above a 50 dp wide, 10 sp caption inside a wrap-content
 * RelativeLayout. The property setters push each new value straight into the child views built in
 * init, and avaliable switches the enabled state and caption colour together. bindAppInfo fills
 * the same two views from an AppInfo instead of from the properties.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.textView
import ai.ling.skel.utils.AppInfo
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent

class IconView(ctx: Context) : RelativeLayout(ctx) {

    var appInfo: AppInfo? = null
    var imageResource: Int = 0
        set(value) {
            field = value
            imageView.setImageResource(value)
        }
    var text: String = ""
        set(value) {
            field = value
            textView.text = value
        }
    /**
     * Setting false disables this view and the image and turns the caption grey, while true
     * restores the emphasis colour. Until this is first assigned, the caption keeps the grey set
     * in init even though the field starts as true.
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

    private lateinit var container: RelativeLayout
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    init {
        layoutParams = LayoutParams(wrapContent, wrapContent)

        container = relativeLayout {
            lparams(wrapContent, wrapContent) {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }

            imageView = imageView {
                // The text below is positioned relative to this id
                id = View.generateViewId()
            }.lparams(dip(50), dip(50)) {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }

            textView = textView {
                textSize = 10f
                setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT_GRAY))
            }.lparams(dip(50), wrapContent) {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                // The caption is placed relative to the image's generated id, so the image must be
                // created and given its id before this rule is added.
                addRule(RelativeLayout.BELOW, imageView.id)
                topMargin = context.dip(10)
            }
        }
    }

    /**
     * Only a non-null label or icon replaces what is shown, so a missing field keeps the previous
     * caption or image. The text and imageResource properties are not updated here and still
     * return their earlier values.
     */
    fun bindAppInfo(info: AppInfo?) {
        appInfo = info
        info?.label?.let {
            textView.text = it
        }
        info?.icon?.let {
            imageView.setImageDrawable(it)
        }
    }
}
