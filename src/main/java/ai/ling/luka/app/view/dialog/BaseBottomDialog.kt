/*
 * Builds a dialog that slides in at the bottom of the screen, with a header row (cancel button,
 * title, confirm button) above a content area that subclasses fill by overriding genContentView.
 * The view tree is built inside a generator passed to setViewGenerator in init, and header taps
 * forward to the replaceable onNegtiveBtnClick and onPositiveBtnClick lambdas. The title reaches
 * titleView only in onResume, which also sizes and places the dialog window.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseDialogFragment
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.textView
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Passing false for topBtnsVisible hides both header buttons with gone(); the title view stays
 * visible either way.
 */
open class BaseBottomDialog(val topBtnsVisible: Boolean = true) : BaseDialogFragment() {
    lateinit var rlBtns: RelativeLayout
    lateinit var contentLayout: RelativeLayout
    lateinit var negativeBtn: TextView
    lateinit var positiveBtn: TextView

    lateinit var titleView: TextView
    /**
     * Assigning title only stores the string; titleView shows it on the next onResume, so a change
     * made while the dialog is already resumed does not appear until then.
     */
    var title: String = ""
        set(value) {
            if (field != value) {
                field = value
            }
        }

    /**
     * Both callbacks default to doing nothing and are read at click time, so they can be replaced
     * at any point before the user taps.
     */
    var onNegtiveBtnClick: () -> Unit = {}
    var onPositiveBtnClick: () -> Unit = {}

    init {
        setViewGenerator {
            relativeLayout {
                backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                rlBtns = relativeLayout {
                    lparams {
                        width = matchParent
                        height = wrapContent
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    }
                    // The generated id is what lets contentLayout use a BELOW rule against
                    // rlBtns.id; without it the content would not be placed under the header.
                    id = View.generateViewId()
                    negativeBtn = textView(resources.getString(R.string.global_common_cancel)) {
                        lparams {
                            addRule(RelativeLayout.ALIGN_PARENT_TOP)
                            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            leftMargin = dip(20)
                            topMargin = dip(28)
                        }
                        id = View.generateViewId()
                        textSize = TextSizes.largeTextSize
                        textColor = ResourceManager.color(AppColor.MAIN_THEME)
                        if (!topBtnsVisible) {
                            gone()
                        }
                        onClick {
                            onNegtiveBtnClick()
                        }
                    }

                    // The title has no rules tied to the buttons, so it centres in the full header
                    // width whether or not the buttons are shown.
                    titleView = textView {
                        lparams {
                            horizontalMargin = context.dip(5)
                            centerHorizontally()
                            topMargin = context.dip(28)
                        }
                        textSize = TextSizes.mediumTextSize
                        textColor = Colors.parseColor("#D0D0D0")
                    }

                    positiveBtn = textView(resources.getString(R.string.global_common_confirm)) {
                        lparams {
                            addRule(RelativeLayout.ALIGN_PARENT_TOP)
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            rightMargin = dip(20)
                            topMargin = dip(28)
                        }
                        id = View.generateViewId()
                        textSize = TextSizes.largeTextSize
                        textColor = ResourceManager.color(AppColor.MAIN_THEME)
                        if (!topBtnsVisible) gone()
                        onClick {
                            onPositiveBtnClick()
                        }
                    }
                }
                contentLayout = relativeLayout {
                    lparams {
                        width = matchParent
                        height = wrapContent
                        addRule(RelativeLayout.BELOW, rlBtns.id)
                        horizontalPadding = dip(20)
                        // The view returned by genContentView becomes the only child of
                        // contentLayout, so an override decides everything below the header.
                        addView(genContentView())
                    }
                }
            }

        }
    }

    /**
     * The default content is a 200dp block in the theme colour, placed 34dp below the header;
     * subclasses override this to supply real content.
     */
    protected open fun genContentView(): View {
        return UI {
            verticalLayout {
                view {
                    lparams {
                        width = matchParent
                        height = dip(200)
                        topMargin = dip(34)
                    }
                    backgroundColor = ResourceManager.color(AppColor.MAIN_THEME)
                }
            }
        }.view
    }

    /**
     * titleView must already be built here, since it is lateinit; its text is refreshed from title
     * on every resume.
     */
    override fun onResume() {
        titleView.text = title
        val params = dialog.window.attributes
        params.width = matchParent
        params.height = wrapContent
        // Writing the changed attributes back to the window applies the full-width, wrap-height
        // size.
        dialog.window.attributes = params
        dialog.window.setGravity(Gravity.BOTTOM)
        // A transparent window background lets the SIMILAR_WHITE root layout be the only visible
        // background.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.onResume()
    }
}
