/*
 * Styles a TextView for a book capture type label with an extra-small text size and a color that
 * depends on whether the pink theme is on.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import android.widget.TextView
import org.jetbrains.anko.textColor

object BookCaptureTypeTextStyle : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        textView.textSize = TextSizes.xSmallTextSize
        // The pink theme takes the theme color from ResourceManager; any other theme uses a fixed
        // hex color.
        textView.textColor = if (PbrApplication.isPinkThemeEnabled()) ResourceManager.color(AppColor.MAIN_THEME) else Colors.parseColor("#FFA106")
    }
}
