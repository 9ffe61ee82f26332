/*
 * A fixed 110 by 101 dp popup whose content is inflated from webview_img_pop_dialog; it takes
 * focus and accepts touches outside its bounds.
 */
package ai.ling.luka.app.view.jsbridge

import ai.ling.luka.app.R
import ai.ling.skel.utils.DisplayUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

class WebViewImgPopup(private val context: Context) : PopupWindow() {
    init {
        this.width = DisplayUtils.dpToPx(context, 110f)
        this.height = DisplayUtils.dpToPx(context, 101f)
        // Inflating with a null root drops the layout root's own size attributes, so the width and
        // height set above decide the popup's size.
        this.contentView =
            LayoutInflater.from(context).inflate(R.layout.webview_img_pop_dialog, null, false)
        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * Looks up ids only inside the popup's inflated content, not in the screen it is shown over.
     */
    fun findView(id: Int): View = contentView.findViewById<View>(id)
}
