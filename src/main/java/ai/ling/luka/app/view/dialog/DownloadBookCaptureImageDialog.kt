/*
 * Builds a fixed-size centered dialog with a title, a 0–100 progress bar, two small texts under
 * the bar and a bottom button. The layout is built by the view generator registered in init, and
 * initViews then copies each stored non-blank string into its view. The setters for title, hint
 * and button text only store values, so they show once initViews runs. Description and progress
 * are also pushed straight into their views. A button click runs the registered callback and then
 * dismisses the dialog.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.R
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.extension.textView
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sameLeft
import org.jetbrains.anko.sameRight
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor

/**
 * Centered dialog with a title, a download progress bar, two hint texts and a cancel button.
 */
class DownloadBookCaptureImageDialog : BaseCenterDialog() {

    private val tag2 = "DownloadBookCaptureImageDialog"

    /**
     * Nullable, unlike the other views, so setDescription can run before the layout exists: the
     * safe call skips the view update and initViews applies the stored text later.
     */
    private var descriptionView: TextView? = null

    /**
     * Defaults to a no-op, so with no callback set a button click only dismisses the dialog.
     */
    private var onButtonClick: () -> Unit = {}

    fun setOnButtonClick(value: () -> Unit) {
        onButtonClick = value
    }

    fun getOnButtonClick() = onButtonClick

    /**
     * Stores the value only. The title view is not touched here, so the text appears when
     * initViews runs.
     */
    fun setTitle(value: String) {
        if (!(title == value)) {
            title = value
        }
    }

    fun setHint(value: String) {
        if (!(hint == value)) {
            hint = value
        }
    }

    fun setDescription(value: String) {
        if (!(description == value)) {
            description = value
            descriptionView?.text = description
        }
    }

    /**
     * Writes straight to progressView, which is lateinit and is assigned only when the view
     * generator builds the layout, so this call must come after that. Values use the bar's max of
     * 100, so for example 45 fills 45% of the bar.
     */
    fun setProgress(value: Int) {
        if (!(value == progress)) {
            progress = value
            progressView.progress = progress
        }
    }

    fun setButtonText(value: String) {
        if (!(buttonText == value)) {
            buttonText = value
        }
    }

    private lateinit var titleView: TextView
    private lateinit var progressView: ProgressBar
    private lateinit var hintTextView: TextView
    private lateinit var button: TextView

    private val hintTextColor by lazy { Colors.parseColor("#B2B2B2") }
    private var title = ""
    private var hint = ""
    private var description = ""
    private var progress = 0
    private var buttonText = ""

    init {
        setViewGenerator {
            relativeLayout {
                lparams {
                    width = dip(282)
                    height = dip(180)
                }
                backgroundResource = R.drawable.bg_round_r20

                titleView = textView {
                    lparams {
                        width = matchParent
                        horizontalMargin = dip(20)
                        topMargin = dip(38)
                    }
                    // A generated id is needed because below() positions the progress bar relative
                    // to this view's id.
                    id = View.generateViewId()
                    textSize = 16f
                    textColor = Colors.parseColor("#3F3004")
                    gravity = Gravity.CENTER
                    singleLine = true
                }

                progressView = horizontalProgressBar {
                    lparams {
                        width = matchParent
                        height = dip(7)
                        topMargin = dip(32)
                        horizontalMargin = dip(16)
                        below(titleView)
                    }
                    id = View.generateViewId()
                    // With a max of 100, setProgress values act as percentages.
                    max = 100
                    progressDrawable = resources.getDrawable(R.drawable.progress_drawable)
                }

                hintTextView = textView {
                    lparams {
                        below(progressView)
                        sameLeft(progressView)
                    }
                    gravity = Gravity.START
                    textColor = hintTextColor
                    textSize = 10f
                }

                // Both texts sit below the bar, the hint aligned to its left edge and this one to
                // its right edge, so they share one row.
                descriptionView = textView {
                    lparams {
                        below(progressView)
                        sameRight(progressView)
                    }
                    gravity = Gravity.START
                    textColor = hintTextColor
                    textSize = 10f
                }

                // Starts with the cancel-and-back string, and initViews replaces it only when
                // setButtonText supplied non-blank text.
                button = textView(getStringFromContext(context, R.string.book_capture_dialog_button_cancel_and_back)) {

                    lparams {
                        width = matchParent
                        height = dip(44)

                        alignParentBottom()
                    }

                    textColor = Colors.parseColor("#8591A2")
                    textSize = TextSizes.mediumTextSize
                    gravity = Gravity.CENTER

                    // The callback runs before dismiss, so it executes while the dialog is still
                    // showing.
                    onClick {
                        onButtonClick()

                        dismiss()
                    }
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()

        // Blank values are skipped, so those views keep their defaults: empty text, or the cancel
        // string for the button.
        if (title.isNotBlank()) titleView.text = title
        if (hint.isNotBlank()) hintTextView.text = hint
        if (description.isNotBlank()) descriptionView?.text = description
        if (buttonText.isNotBlank()) button.text = buttonText
    }
}
