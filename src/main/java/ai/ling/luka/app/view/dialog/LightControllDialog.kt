/*
 * Shows a bottom-anchored dialog fragment whose Anko view generator builds a column of a
 * LightControlView, a 1dp divider and a confirm button. Level changes from the control and button
 * clicks are forwarded to callbacks the host assigns. onResume then sizes the window to full width
 * and 223dp tall and pins it to the bottom over a transparent background. lightcontroll is
 * lateinit and assigned only inside the generator, so calling setLightLevel before the view is
 * built throws.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseDialogFragment
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.view.LightControlView
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.Button
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view

/**
 * 灯光控制dialog
 */
class LightControllDialog : BaseDialogFragment() {


    lateinit var rootView: View

    /**
     * The JvmName annotations rename the generated setters so they do not share a JVM signature
     * with the explicit setOnBtnClick-style functions below.
     */
    @set:JvmName("applyOnBtnClick")
    var onBtnClick: (View) -> Unit = {}
    @set:JvmName("applyOnLevelChange")
    var onLevelChange: (Int) -> Unit = {}
    @set:JvmName("applyOnDialogShowed")
    var onDialogShowed: () -> Unit = {}

    // Callers also use the setter-call form.
    fun setOnBtnClick(value: (View) -> Unit) { onBtnClick = value }
    fun setOnLevelChange(value: (Int) -> Unit) { onLevelChange = value }
    fun setOnDialogShowed(value: () -> Unit) { onDialogShowed = value }
    lateinit var lightcontroll: LightControlView
    lateinit var confirmButton: Button

    init {

        setViewGenerator {
            rootView = verticalLayout {
                // The lparams height of 160dp plus the 1dp divider and the 60dp button fill most
                // of the 223dp root.
                lightcontroll = customView<LightControlView> {
                    lparams {
                        width = matchParent
                        height = dip(160)
                    }
                    verticalPadding = dip(20)
                    setPaddingLeft(dip(20).toFloat())
                    setPaddingRight(dip(20).toFloat())
                    setPaddingTop(dip(45).toFloat())
                    // Inside this block the unqualified name binds to the closest receiver's
                    // member. The qualified call reads the dialog's handler at change time, so
                    // later reassignment still takes effect.
                    onLevelChange = {
                        this@LightControllDialog.onLevelChange(it)
                    }

                    setSelectorColor(ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_SELECTED))
                    setSelectorTextColor(ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_SELECTED))
                }
                view {
                    lparams {
                        width = matchParent
                        height = dip(1)
                    }
                    backgroundColor = Color.parseColor("#F2EEE5")
                }
                confirmButton = button(context.getStringFromContext(R.string.global_common_confirm)) {
                    lparams {
                        width = matchParent
                        height = dip(60)
                    }
                    // onBtnClick is read at click time, not captured, so a handler set after
                    // creation is used.
                    setOnClickListener {
                        onBtnClick(it)
                    }
                    textColor = ResourceManager.color(AppColor.NAVBAR_TAB_TEXT_SELECTED)
                    backgroundColor = Color.WHITE
                }
                //        设置背景颜色
                backgroundColor = Color.WHITE
                lparams {
                    width = matchParent
                    height = dip(223)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Window attributes are changed on a local reference and then assigned back so the window
        // applies them.
        val layoutParams = dialog!!.window!!.attributes
        layoutParams.width = matchParent
        // dip converts 223dp to pixels using the activity's density.
        layoutParams.height = activity!!.dip(223)
        dialog!!.window!!.attributes = layoutParams
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Repeats the generator's padding values on every resume.
        lightcontroll.apply {
            setPaddingLeft(dip(20).toFloat())
            setPaddingRight(dip(20).toFloat())
            setPaddingTop(dip(45).toFloat())
        }
    }

    fun setLightLevel(level : Int){
        lightcontroll.currentLevel = level
    }

    override fun initData() {
        super.initData()
        // Fires after the base class's initData has run.
        onDialogShowed()
    }
}
