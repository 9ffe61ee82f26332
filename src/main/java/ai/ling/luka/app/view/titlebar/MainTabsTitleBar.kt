/*
 * Builds a title bar whose middle area holds three equal-width radio tabs and reacts when the
 * checked tab changes. On each change it re-colours the tab texts, records the checked tab, calls
 * the matching CheckedChangedListener method and reports a tab-click analytics event with the
 * button's label. createSpacerView creates the buttons and the group listener, so checkedTab may
 * only be assigned after it has run. PbrApplication.isDefaultTheme decides the text colours, the
 * middle tab's label, the checked-state background and the side icons.
 */
package ai.ling.luka.app.view.titlebar

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.skel.view.FreeLayoutRadioGroup
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.radioButton
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor

class MainTabsTitleBar(context: Context) : BaseTitleBar(context) {

    /**
     * Each method is called from the group listener after the tab's text colour and checkedTab
     * have been updated.
     */
    interface CheckedChangedListener {
        fun onLeftTabChecked()
        fun onMidTabChecked()
        fun onRightTabChecked()
    }

    /**
     * When this is null, tab changes still re-colour the tabs and report analytics, but nothing is
     * notified.
     */
    var checkedChangedListener: CheckedChangedListener? = null

    /**
     * The three buttons are not its direct children; each sits inside a RelativeLayout inside a
     * LinearLayout.
     */
    private lateinit var radioGroup: FreeLayoutRadioGroup

    private lateinit var leftTab: RadioButton
    private lateinit var midTab: RadioButton
    private lateinit var rightTab: RadioButton

    enum class Tab {
        LEFT,
        MIDDLE,
        RIGHT
    }

    /**
     * Usable only after createSpacerView has built the tabs, because the lateinit buttons are
     * unset before then. Setting isChecked fires the group listener, so listener callbacks and
     * analytics run as for a tap.
     */
    public var checkedTab: Tab = Tab.LEFT
        set(value) {
            field = value
            // The group listener assigns this property again, but the button is already checked by
            // then. CompoundButton ignores a setChecked call that does not change the state, so
            // the assignment raises no second change event and cannot loop.
            when (value) {
                Tab.LEFT -> leftTab.isChecked = true
                Tab.MIDDLE -> midTab.isChecked = true
                Tab.RIGHT -> rightTab.isChecked = true
            }
        }

    /**
     * Built with context.UI rather than as a child of the title bar; the returned view is the
     * FreeLayoutRadioGroup itself.
     */
    override fun createSpacerView(): View = context.UI {
        val c = ctx
        radioGroup = customView<FreeLayoutRadioGroup> {
            layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)

            linearLayout {
                lparams {
                    width = matchParent
                    height = matchParent
                }
                // A weight sum of 3 with a weight of 1 per tab gives each tab a third of the
                // width, for example 120 px each on a 360 px bar.
                weightSum = 3f
                orientation = LinearLayout.HORIZONTAL

                relativeLayout {
                    leftTab = radioButton {
                        lparams {
                            centerInParent()
                        }
                        // Ids are generated at runtime, so the listener's when compares against
                        // leftTab.id and the others rather than against constants.
                        id = View.generateViewId()
                        // A transparent button drawable hides the radio circle, so only the text
                        // and the state background show.
                        setButtonDrawable(android.R.color.transparent)
                        setCompoundDrawables(null, null, null, null)
                        setTabBackground(this)
                        typeface = ai.ling.luka.app.extension.tf
                        gravity = Gravity.CENTER
                        // In the default theme the initial text is fully opaque; otherwise it is
                        // the same colour at 50% alpha.
                        textColor = if (PbrApplication.isDefaultTheme()) ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_DEFAULT) else Colors.withAlpha(
                            ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_DEFAULT), 0.5f)
                        textSize = TextSizes.mediumTextSize
                        text = context.getStringFromContext(R.string.app_home_tab_story)
                    }
                }.lparams {
                    weight = 1f
                }

                relativeLayout {
                    midTab = radioButton {
                        lparams {
                            centerInParent()
                        }
                        id = View.generateViewId()
                        setButtonDrawable(android.R.color.transparent)
                        setCompoundDrawables(null, null, null, null)
                        typeface = ai.ling.luka.app.extension.tf
                        setTabBackground(this)
                        gravity = Gravity.CENTER
                        textColor = if (PbrApplication.isDefaultTheme()) ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_DEFAULT) else Colors.withAlpha(ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_DEFAULT), 0.5f)
                        textSize = TextSizes.mediumTextSize
                        // Only the middle tab's label depends on the theme.
                        text = if (PbrApplication.isDefaultTheme()) context.getStringFromContext(R.string.app_home_tab_home) else context.getStringFromContext(R.string.app_home_tab_luka)
                    }
                }.lparams {
                    weight = 1f
                }

                relativeLayout {
                    rightTab = radioButton {
                        lparams {
                            centerInParent()
                        }
                        id = View.generateViewId()
                        setButtonDrawable(android.R.color.transparent)
                        setCompoundDrawables(null, null, null, null)
                        typeface = ai.ling.luka.app.extension.tf
                        setTabBackground(this)
                        gravity = Gravity.CENTER
                        textColor = if (PbrApplication.isDefaultTheme()) ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_DEFAULT) else Colors.withAlpha(ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_DEFAULT), 0.5f)
                        textSize = TextSizes.mediumTextSize
                        text = context.getStringFromContext(R.string.app_home_tab_book)
                    }
                }.lparams {
                    weight = 1f
                }
            }
        }

        // All three tabs are first dimmed to 50% alpha and then only the matched one is given the
        // selected colour. If the id matches no tab, all three stay dimmed and no callback runs.
        radioGroup.setOnCheckedChangeListener { _, id ->
            val selectColor = ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_SELECTED)
            leftTab.textColor = Colors.withAlpha(ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_DEFAULT), 0.5f)
            midTab.textColor = Colors.withAlpha(ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_DEFAULT), 0.5f)
            rightTab.textColor = Colors.withAlpha(ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_DEFAULT), 0.5f)
            when (id) {
                leftTab.id -> {
                   leftTab.textColor = selectColor
                   checkedTab = Tab.LEFT
                  checkedChangedListener?.onLeftTabChecked()
                }
                midTab.id ->  {
                    midTab.textColor = selectColor
                    checkedTab = Tab.MIDDLE
                  checkedChangedListener?.onMidTabChecked()
                }
                rightTab.id -> {
                    rightTab.textColor = selectColor
                    checkedTab = Tab.RIGHT
                    checkedChangedListener?.onRightTabChecked()
                }
            }
            // The analytics name is the button's displayed text, so the middle tab reports a
            // different name depending on the theme.
            val button=radioGroup.findViewById<View>(id)
            if(button is RadioButton){
                AnalysisTracker.reportPoolEvent(AnalysisEventPool.TabClick, AnalysisTracker.tabName to button.text)
            }
        }
        // This runs after the listener is installed, so if the group reports this change, the left
        // tab is highlighted and onLeftTabChecked and analytics run as they would for a tap.
        leftTab.isChecked = true
        // Default-theme icons are mipmaps tinted white; the other theme uses drawables without a
        // tint.
        if (PbrApplication.isDefaultTheme()) {
            leftBtnIconRes = R.mipmap.menu
            leftIcon.setColorFilter(ContextCompat.getColor(c, R.color.white))
            rightBtnIconRes = R.mipmap.message
            rightIcon.setColorFilter(ContextCompat.getColor(c, R.color.white))
        } else {
            leftBtnIconRes = R.drawable.icon_open_menu
            rightBtnIconRes = R.drawable.icon_message
        }
    }.view

    /**
     * Gives the button a StateListDrawable that has only a checked state, so an unchecked button
     * matches no state and draws no background. If ResourceManager.icon returns null, no state is
     * added and the button has no background when checked either.
     */
    fun setTabBackground(radioButton: RadioButton) {
        val drawable = StateListDrawable()
        if (PbrApplication.isDefaultTheme()) {
            ResourceManager.icon(IconNormalString.NAV_SELECTED)?.let { pressDrawable ->
                drawable.addState(intArrayOf(android.R.attr.state_checked), pressDrawable)
            }
        } else {
            ResourceManager.icon(IconString.ICON_MAIN_TAB_CHECKED)?.let { pressDrawable ->
                drawable.addState(intArrayOf(android.R.attr.state_checked), pressDrawable)
            }
        }
        // Each call creates a new StateListDrawable, so the three buttons do not share one
        // drawable's state.
        radioButton.backgroundDrawable = drawable
    }
}
