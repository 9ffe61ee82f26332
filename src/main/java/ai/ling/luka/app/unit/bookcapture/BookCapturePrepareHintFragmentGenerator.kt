/*
 * Builds the dark prepare-hint screen with Anko inside the given ViewManager. A relative layout
 * holds a back arrow at the top left, a centred column of three white hint texts with a pose
 * image, and a full-width button pinned to the bottom. The button is stored into
 * fragment.readyButton and starts disabled. Once enabled, a tap asks the hosting
 * BookCaptureActivity to start capture with the fragment's uuid.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.R
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.ResourceManager.DrawableFactory
import android.graphics.Color
import android.view.Gravity
import android.view.ViewManager
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.button
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * The prepare hint: how to photograph a page, an exit arrow, and the ready button the fragment
 * counts down.
 */
internal class BookCapturePrepareHintFragmentGenerator(val fragment: BookCapturePrepareHintFragment) : (ViewManager) -> Unit {
    override fun invoke(manager: ViewManager) {
        manager.relativeLayout {
            backgroundColor = Colors.parseColor("#2E2C2C")
            // The outer layout is captured here because inside imageView's block `this` is the
            // image view. The arrow's click handler receives both the layout and this generator.
            val layout = this
            imageView {
                imageResource = R.drawable.icon_arrow_left
                setOnClickListener(BookCapturePrepareHintFragmentVerticalLayoutLambda(layout, this@BookCapturePrepareHintFragmentGenerator))
            }.lparams { margin = dip(16) }

            verticalLayout {
                gravity = Gravity.CENTER_HORIZONTAL
                textView(getAppString(R.string.book_capture_content_page_hint_title)) {
                    textColor = Color.WHITE
                    textSize = 20f
                }.also { it.lparams(init = BookCaptureFragmentTextMarginFirst(it)) }
                textView(getAppString(R.string.book_capture_content_page_hint_subtitle)) {
                    textColor = Color.WHITE
                }.also { it.lparams(init = BookCaptureFragmentTextMarginSecond(it)) }
                textView(getAppString(R.string.book_capture_cover_tip)) {
                    textColor = Color.WHITE
                }.also { it.lparams(init = BookCaptureFragmentTextMarginThird(it)) }
                imageView { imageResource = R.drawable.icon_book_capture_right_pose }
            }.lparams(matchParent) { centerInParent() }

            // Assigning the button to fragment.readyButton gives the fragment a handle on the
            // button it counts down.
            fragment.readyButton = button {
                backgroundDrawable = DrawableFactory.createEnableStateDrawable()
                setTextColor(Color.WHITE)
                // Taps do nothing until something sets isEnabled to true.
                isEnabled = false
                // Because of the as? cast, a tap does nothing when the fragment's activity is null
                // or is not a BookCaptureActivity.
                setOnClickListener { (fragment.activity as? BookCaptureActivity)?.startCapture(fragment.uuid) }
            }.lparams(matchParent) {
                // The button sits at the bottom edge with a 22dp margin on every side.
                alignParentBottom()
                margin = dip(22)
            }
        }
    }
}
