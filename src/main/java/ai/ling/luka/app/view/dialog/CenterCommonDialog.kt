/*
 * Builds a centred confirmation dialog with an optional title, a message and up to two buttons
 * (cancel and confirm). The view tree is described to the base class through setViewGenerator in
 * init. initViews then pushes the stored title, texts and button flags into those views. The
 * content, cancelText and confirmText setters also update their views right away when the views
 * exist. Click handlers are kept in properties and looked up only when a button is pressed.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.textView
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.*

class CenterCommonDialog : BaseCenterDialog() {

    private val TAG = "CenterCommonDialog"
    // Shared text colour for both buttons.
    private val themeColor = Colors.parseColor("#0076F1")

    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var cancelView: TextView
    private lateinit var confirmView: TextView
    private lateinit var buttonContainer: LinearLayout
    private lateinit var buttonDivider:View
    private lateinit var dividerView:View

    // Defaults to a no-op so a click with no handler set does nothing; the layout's click
    // listeners read this property on each click, so it can be replaced at any time.
    @set:JvmName("applyOnCancelClick") var onCancelClick: () -> Unit = {}
    @set:JvmName("applyOnConfirmClick") var onConfirmClick: () -> Unit = {}

    /**
     * 标题
     */
    @set:JvmName("applyTitle") var title: String = ""
        set(value) {
            // Only the field is stored here; titleView is filled and shown only in initViews, so
            // setting a title after that call does not change the visible dialog.
            if (field != value) {
                field = value
            }
        }

    /**
     * 内容
     */
    @set:JvmName("applyContent") var content: String = ""
        set(value) {
            // Before the view generator has run, contentView is still uninitialized and touching
            // it throws; the field is assigned first, so the value survives the caught exception
            // and initViews applies it later.
            try {
                field = value
                contentView.text = value
                if (value.isNotBlank()) {
                    contentView.show()
                } else {
                    contentView.gone()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * 取消按钮文字
     */
    @set:JvmName("applyCancelText") var cancelText: String = ""
        set(value) {
            try {
                field = value
                cancelView.text = value
                if (value.isNotBlank()) {
                    cancelView.show()
                } else {
                    cancelView.gone()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * 确认按钮文字
     */
    @set:JvmName("applyConfirmText") var confirmText: String = ""
        set(value) {
            try {
                field = value
                confirmView.text = value
                if (value.isNotBlank()) {
                    confirmView.show()
                } else {
                    confirmView.gone()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    // The property setters are renamed to apply* for the JVM because these explicit setX functions
    // would otherwise clash with the generated setter signatures.
    fun setOnCancelClick(value: () -> Unit) { onCancelClick = value }
    fun setOnConfirmClick(value: () -> Unit) { onConfirmClick = value }
    fun setTitle(value: String) { title = value }
    fun setContent(value: String) { content = value }
    fun setCancelText(value: String) { cancelText = value }
    fun setConfirmText(value: String) { confirmText = value }

    /**
     * 显示取消按钮
     */
    var showCancel = true

    /**
     * 显示确认按钮
     */
    var showConfirm = true

    /**
     * 根据按钮状态更新按钮和分割线的显示状态
     */
    private fun updateButtons(cancelShown:Boolean,confirmShown:Boolean) {
        // Both flags false hides the whole button row and its top divider. Exactly one true shows
        // that button and hides the other and the vertical divider. Both true changes nothing,
        // leaving the row as built with both buttons visible.
        if(!cancelShown && !confirmShown){
            buttonDivider.gone()
            buttonContainer.gone()
        }else if(cancelShown && !confirmShown){
            cancelView.show()
            dividerView.gone()
            confirmView.gone()
        }else if(!cancelShown && confirmShown){
            confirmView.show()
            dividerView.gone()
            cancelView.gone()
        }
    }

    init {
        setViewGenerator {
            verticalLayout {
                lparams {
                    // The dialog is 85% of the screen width, truncated; for example, 1080 px gives
                    // 918 px.
                    width = (context.displayMetrics.widthPixels * 0.85).toInt()
                }
                backgroundResource = R.drawable.bg_round_r20 // 设置圆角背景

                //标题（默认隐藏）
                titleView = textView {
                    lparams {
                        topMargin = context.dip(26)
                        width = matchParent
                    }
                    textSize = 17f
                    textColor = Color.BLACK
                    gravity = Gravity.CENTER
                    paint.isFakeBoldText = true
                    gone()
                }

                //内容
                contentView = textView {
                    lparams {
                        padding = context.dip(20)
                        width = matchParent
                        height = wrapContent
                    }
                    textSize = 15f
                    textColor = Colors.parseColor("#5C5C5C")
                    text = content
                    gravity = Gravity.CENTER
                    setLineSpacing(0f, 1.4f)
                }

                // 分隔线
                buttonDivider = view {
                    lparams {
                        width = matchParent
                        height = context.dip(1)
                        backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                    }
                }

                // 按钮布局
                buttonContainer = linearLayout {
                    lparams {
                        width = matchParent
                        height = context.dip(44)
                    }
                    cancelView = textView(getAppString(R.string.global_common_cancel)) {
                        lparams {
                            // Zero width with weight 1 on both buttons splits the row equally
                            // around the 1dp divider; when one button is gone, the other takes the
                            // full width.
                            width = 0
                            height = matchParent
                            weight = 1f
                        }
                        textSize = TextSizes.largeTextSize
                        textColor = themeColor
                        // The handler is resolved at click time, so a callback assigned after the
                        // layout is built is still the one that runs.
                        onClick {
                            onCancelClick.invoke()
                        }
                    }
                    dividerView = view {
                        lparams {
                            width = context.dip(1)
                            height = matchParent
                        }
                        backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                    }
                    confirmView = textView(getAppString(R.string.global_common_confirm)) {
                        lparams {
                            width = 0
                            height = matchParent
                            weight = 1f
                        }
                        textSize = TextSizes.largeTextSize
                        textColor = themeColor
                        onClick {
                            onConfirmClick.invoke()
                        }
                    }
                }
            }
        }
    }

    // Runs after the base setup so the views exist; showCancel and showConfirm are read only here,
    // so changing them afterwards has no effect unless this runs again. Blank texts are skipped,
    // keeping the built-in defaults: the title stays hidden, and the buttons keep the common
    // cancel and confirm strings.
    override fun initViews() {
        super.initViews()
        //根据按钮状态，显示或隐藏按钮和分割线
        updateButtons(showCancel,showConfirm)
        //标题
        if (title.isNotBlank()) {
            titleView.text = title
            titleView.show()
        }
        //内容
        if (content.isNotBlank()) {
            // A blank content was already applied to the view at build time through text =
            // content, so only non-blank text needs copying here.
            contentView.text = content
        }
        //取消按钮
        if (cancelText.isNotBlank()) {
            cancelView.text = cancelText
        }
        //确认按钮
        if (confirmText.isNotBlank()) {
            confirmView.text = confirmText
        }
    }

}
