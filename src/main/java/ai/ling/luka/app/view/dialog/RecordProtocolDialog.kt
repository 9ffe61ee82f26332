/*
 * Builds a centered dialog that asks the user to accept a recording protocol. A 300dp rounded card
 * holds a pre-checked checkbox, a tappable HTML protocol line and an action button, with a 120x120
 * icon overlapping the card's top edge and an optional close icon. The init block's view generator
 * assigns the lateinit view fields, and initViews then fills or hides those views from buttonText,
 * icon, iconResId and showClose, so callers must set those properties before initViews runs.
 * Unchecking the box disables the button, and taps are forwarded to onProtocolClick and
 * onButtonClick.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.ResourceManager.DrawableFactory
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes.contentTextSize
import ai.ling.luka.app.extension.textView as customTextView
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.Gravity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.onCheckedChange
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout

class RecordProtocolDialog : BaseCenterDialog() {


    /**
     * This and the other lateinit views are assigned only inside the view generator; reading any
     * of them before it runs throws UninitializedPropertyAccessException.
     */
    private lateinit var protocolCheckBox: CheckBox

    private lateinit var contentView: TextView

    private lateinit var buttonView: TextView

    private lateinit var lukaView: ImageView

    private lateinit var closeView: ImageView

    /**
     * When this is blank, which is the default, initViews hides the button entirely instead of
     * showing an empty one.
     */
    var buttonText = ""

    /**
     * This is the fallback image, used by initViews only when icon is null.
     */
    var iconResId = R.drawable.popup_luka

    /**
     * This is resolved once at construction, with the source chosen by fetchPopups(). When it is
     * non-null it wins over iconResId, so iconResId matters only if ResourceManager.icon returned
     * null.
     */
    private var icon: Drawable? =
        if (PbrApplication.fetchPopups()) {
            ResourceManager.icon(IconNormalString.ICON_POPUP_SUCCESS)
        } else {
            ResourceManager.icon(IconString.ICON_POPUP_SUCCESS)
        }

    /**
     * The button's click handler invokes this; the default does nothing.
     */
    var onButtonClick: () -> Unit = {}
        set(value) {field = value}

    var onProtocolClick: () -> Unit = {}
        set(value) {field = value}

    /**
     * initViews reads this to show or hide the close icon, and tapping that icon dismisses the
     * dialog.
     */
    var showClose = true


    override fun initViews() {
        super.initViews()
        // The dialog is non-cancelable, so closing it is left to the close icon or the caller.
        isCancelable = false
        if (buttonText.isNotBlank()) {
            buttonView.text = buttonText
        } else {
            buttonView.gone()
        }

        icon?.let {
            lukaView.setImageDrawable(it)
        } ?: run {
            lukaView.imageResource = iconResId
        }
        if (showClose) {
            closeView.show()
        } else {
            closeView.gone()
        }

    }

    init {
        setViewGenerator {
            relativeLayout {
                lparams {
                    width = dip(300)
                }
                verticalLayout {
                    lparams {
                        width = dip(300)
                    }
                    backgroundResource = R.drawable.bg_luka_round_r20
                    protocolCheckBox = checkBox(getStringFromContext(R.string.audio_record_dialog_content_record_protocol)) {
                        lparams {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                        if (PbrApplication.fetchPopups()) {
                            val checked: Drawable = ResourceManager.icon(IconNormalString.ICON_CHECK_BOX_CHECKED)!!
                            val unchecked: Drawable = ResourceManager.icon(IconNormalString.ICON_CHECK_BOX_UNCHECKED)!!
                            setButtonDrawable(DrawableFactory.createStateDrawable(checked, intArrayOf(android.R.attr.state_checked), unchecked))
                        } else {
                            setButtonDrawable(R.drawable.check_box)
                        }


                        textSize = contentTextSize()
                        isChecked = true
                        textColor = Colors.parseColor("#3F3004")
                        compoundDrawablePadding = dip(10)
                        // The button stays enabled only while the box is checked. Because the box
                        // starts checked, the button starts enabled.
                        onCheckedChange { _, isChecked ->
                            buttonView.isEnabled = isChecked
                        }
                    }

                    // The string is parsed as HTML so its markup renders styled, and a tap
                    // anywhere on the text calls onProtocolClick.
                    contentView = customTextView(
                       Html.fromHtml(getStringFromContext(R.string.audio_record_dialog_content_check_protocol))
                    ) {
                        onClick {
                            onProtocolClick()
                        }
                    }

                    // The text stays empty here and is filled in initViews from buttonText.
                    buttonView = customTextView {
                        onClick {
                            onButtonClick()
                        }
                    }

                }.lparams {
                    // The 60dp top margin lets the 120dp icon, pinned to the parent's top, span
                    // 0–120dp while the card starts at 60dp. The lower half of the icon therefore
                    // sits on the card.
                    topMargin = dip(60)
                }


                lukaView = imageView {
                    lparams {
                        width = dip(120)
                        height = dip(120)
                        centerHorizontally()
                    }
                }

                closeView = imageView {
                    lparams {
                        alignParentRight()
                        // The same 60dp margin lines the close icon up with the card's top edge at
                        // the right.
                        topMargin = dip(60)
                    }
                    if (PbrApplication.fetchPopups()) {
                        imageResource = R.mipmap.popup_close
                    } else {
                        imageResource = R.drawable.icon_popup_close
                    }
                    onClick {
                        dismiss()
                    }
                }

            }
        }
    }

}
