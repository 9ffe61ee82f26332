/*
 * A centered dialog asks the user to get into position before capturing a book page, and holds
 * them there for a short countdown. The view generator set in the constructor builds a title, a
 * red subtitle, a row of pose images and a disabled ready button. When the views are set up,
 * `initViews` starts a once-per-second interval that counts down on the button's label. When the
 * count reaches the end it enables the button, and tapping the button dismisses the dialog.
 * `onDestroyView` stops the interval if the dialog closes early.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.DrawableFactory
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.textView
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableInterval
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.*

class BookCaptureHintDialog : BaseCenterDialog() {
    private lateinit var readyButton: Button
    private var countDownDisposable: Disposable? = null
    // Length of the countdown in ticks of the interval, each one second long.
    private val countDownSeconds = 3L

    // Emits 0, 1, 2, … with no initial delay and one-second spacing on the Android main thread, so
    // the subscriber can update `readyButton` directly.
    private val countDownObservable: ObservableInterval by lazy {
        ObservableInterval(0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
    }

    init {
        setViewGenerator {
            verticalLayout {
                lparams {
                    width = dip(400)
                    verticalPadding = dip(22)
                }
                backgroundResource = R.drawable.bg_round_r20
                textView(getAppString(R.string.book_capture_content_page_hint_title)) {
                    lparams {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    textSize = TextSizes.largeTextSize
                    textColor = Color.BLACK
                }
                textView(getAppString(R.string.book_capture_content_page_hint_subtitle)) {
                    lparams {
                        topMargin = dip(10)
                        bottomMargin = dip(25)
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    textSize = TextSizes.smallTextSize
                    textColor = Colors.parseColor("#C10000")
                }
                linearLayout {
                    lparams {
                        width = matchParent
                    }
                    imageView {
                        setImageResource(R.drawable.icon_book_capture_right_pose)
                    }.lparams {
                        width = 0
                        weight = 1F
                    }
                    imageView {
                        setImageResource(R.drawable.icon_book_capture_wrong_pose)
                        // Hidden with `gone`, so it takes no space and the right-pose image gets
                        // the whole row.
                        gone()
                    }.lparams {
                        width = 0
                        weight = 1F
                    }
                }
                readyButton = button {
                    lparams {
                        // Sized from the screen height, not the width. For example, a 1200 px high
                        // screen gives 804 px wide and (804 × 0.22) 176 px high.
                        width = (resources.displayMetrics.heightPixels * 0.67F).toInt()
                        height = (width * 0.22F).toInt()
                        gravity = Gravity.CENTER_HORIZONTAL
                        topMargin = dip(22)
                    }
                    backgroundDrawable = DrawableFactory.createEnableStateDrawable()
                    // Stays disabled until the countdown in `initViews` enables it.
                    isEnabled = false
                    setTextColor(Color.WHITE)
                    setOnClickListener {
                        dismiss()
                    }
                    text = formatHintText()
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // Shows the remaining seconds on the button and enables it once the countdown ends
        countDownDisposable = countDownObservable.subscribe {
            // Ticks 0, 1 and 2 show "(3S)", "(2S)" and "(1S)". Tick 3 restores the plain label.
            if (it != countDownSeconds) {
                readyButton.text = formatHintText("(${countDownSeconds - it}S)")
            } else {
                readyButton.text = formatHintText()
                readyButton.isEnabled = true
                // Ends the interval so no more ticks arrive after the button is enabled.
                countDownDisposable?.dispose()
            }
        }
    }

    // Fills the placeholder in the button's string resource. Called with no argument, the label
    // has no countdown suffix.
    private fun formatHintText(subTitle: String = "") = String.format(getAppString(R.string.book_capture_content_page_hint_button_text), subTitle)

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the ticks if the view is destroyed before the countdown finishes, so they no
        // longer touch `readyButton`.
        countDownDisposable?.dispose()
    }

}
