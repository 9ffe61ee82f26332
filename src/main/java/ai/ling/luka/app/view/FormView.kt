/*
 * Builds a single input row: an optional country-code picker on the left, a single-line EditText
 * in the middle, and a text button or image on the right, all inside a 48dp-high inner
 * RelativeLayout. Callers set options through setters that store a value and apply it to the child
 * views at once. Events reach callers through replaceable lambda fields such as afterTextChange,
 * onRightButtonClick and onLeftAreaClick. handleCountryResult takes an activity result and, for an
 * OK country selection, sets countryInfo, which rewrites the code label and saves the choice.
 * Setting a ContentFilter attaches it as a text watcher and changes how touches on the input
 * behave.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.button
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.tf as appTypeface
import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.entity.CountryCodeEntity
import ai.ling.luka.app.repo.entity.defaultCountryEntity
import ai.ling.luka.app.unit.countrycode.CountryCodeSelectActivity
import ai.ling.skel.utils.ContentFilter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.TextKeyListener
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class FormView(val ctx: Context) : RelativeLayout(ctx) {
    /**
     * These ids are generated at runtime so the layout rules (rightOf, LEFT_OF) can refer to
     * sibling views.
     */
    private val inputViewId = View.generateViewId()
    private val selectCodeLayoutId = View.generateViewId()
    private val rightImageId = View.generateViewId()
    private val rightViewId = View.generateViewId()
    /**
     * These are combined InputType flags for hidden and visible password text, in the form
     * setInputType accepts.
     */
    var passwordType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    var visibleType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    /**
     * handleCountryResult invokes this after countryInfo has been updated.
     */
    var onSelectChanged = { _: CountryCodeEntity -> }

    private var selectCodeAvailable = false
    private var editTypeface: Typeface? = appTypeface

    /**
     * These fields hold the last value passed to each setter, and the getters return them rather
     * than reading the views.
     */
    private var hint = ""
    private var rightImageRes = R.drawable.delete
    /**
     * Int.MAX_VALUE is only the stored default, and no LengthFilter is installed until
     * setMaxCharacterLength is called.
     */
    private var maxCharacterLength = Int.MAX_VALUE
    private var rightButtonColor = R.color.text_color_selector
    private var enabledFlag = true
    private var maxWidth = Int.MAX_VALUE
    private var contentFilter: ContentFilter? = null
    private var editTextView: EditText? = null
    var onRightButtonClick: () -> Unit = {}
    var onRightImageClick: () -> Unit = {}
    var afterTextChange: (String) -> Unit = {}
    var onInputViewClicked: () -> Unit = {}
    var onIllegalContent: () -> Unit = {}
    var onLeftAreaClick: () -> Unit = {}
    var onFocusListener: (View, Boolean) -> Unit = { _, _ -> }

    /**
     * These views are all assigned inside init, so the setters can be used as soon as the
     * constructor returns.
     */
    private lateinit var tvCode: TextView
    private var selectCodeLayout: LinearLayout? = null
    private lateinit var inputContainer: LinearLayout
    private lateinit var inputView: EditText
    private lateinit var rightView: TextView
    private lateinit var rightImage: ImageView

    init {
        relativeLayout {
            lparams {
                width = matchParent
                height = dip(48)
            }
            // The 15dp padding applies to both sides of the inner row that holds every child view.
            horizontalPadding = dip(15)

            /** Select country code layout **/
            linearLayout {
                // inputView's rightOf rule uses this id, so the edit text always starts after this
                // left area, whose picker may be hidden.
                id = selectCodeLayoutId
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                lparams {
                    height = matchParent
                }
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                    // The label is read once from CountryRepository here; for example, a
                    // country_code of 86 shows "+86". countryInfo starts as defaultCountryEntity
                    // separately.
                    val codeText = "+".plus(CountryRepository.findDefaultCountry().country_code)
                    tvCode = textView(codeText) {
                        lparams {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        textSize = TextSizes.mediumTextSize
                        // This is an opaque ARGB colour written as a Long literal, so it needs
                        // toInt().
                        textColor = 0xFF3F3004.toInt()
                    }
                    imageView {
                        lparams {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        // The icon comes from mipmap or drawable resources, depending on
                        // PbrApplication.useMipmapIcons().
                        if (PbrApplication.useMipmapIcons())
                            backgroundResource = R.mipmap.icon_select_code
                        else
                            backgroundResource = R.drawable.icon_select_code
                    }
                    // The picker starts hidden, and setSelectCodeAvailable(true) shows it.
                    gone()
                }.apply {
                    // The picker is kept in this field so setSelectCodeAvailable can toggle it
                    // later.
                    selectCodeLayout = this
                }
                // A click anywhere on the left area is only passed to onLeftAreaClick, so opening
                // a country picker is up to the caller.
                onClick {
                    onLeftAreaClick.invoke()
                }
            }.apply {
                // inputContainer refers to the outer left layout, not to the edit text.
                inputContainer = this
            }
            inputView = editText {
                lparams {
                    width = matchParent
                    rightOf(selectCodeLayoutId)
                    // The LEFT_OF rule points only at the text button, so rightImage, which also
                    // aligns to the parent's right, sits over the end of the input.
                    addRule(RelativeLayout.LEFT_OF, rightViewId)
                    centerVertically()
                }
                backgroundColor = Color.TRANSPARENT
                hintTextColor = ResourceManager.color(AppColor.MAIN_CONTENT_GRAY)
                textSize = TextSizes.mediumTextSize
                textColor = ResourceManager.color(AppColor.MAIN_CONTENT)
                singleLine = true
                typeface = appTypeface
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        // Every change is forwarded as a String, including changes made by setText
                        // and by the clear-on-tap below.
                        afterTextChange.invoke(s.toString())
                    }
                })
                /** Set ic_delete content button listener **/
                setOnTouchListener { _, event ->
                    if (contentFilter != null) {
                        // When a filter is set, every touch event shows or hides the image
                        // depending on whether there is text. The listener returns false, so the
                        // EditText still handles the touch itself.
                        if (text.isEmpty()) {
                            hideRightImage()
                        } else {
                            showRightImage()
                        }
                        false
                    } else {
                        /** delete all input content. **/
                        if (event.action == MotionEvent.ACTION_UP) {
                            // When no filter is set, an ACTION_UP within the rightmost
                            // rightImage.measuredWidth pixels clears the text. For example, with a
                            // width of 600 and an image 48 wide, x > 552 clears it.
                            if (event.x > width - rightImage.measuredWidth) {
                                if (text.isNotEmpty()) {
                                    text.clear()
                                }
                            }
                            // This fires on every ACTION_UP in this branch, after any clearing.
                            onInputViewClicked.invoke()
                            false
                        } else {
                            false
                        }
                    }
                }
                onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    onFocusListener.invoke(v, hasFocus)
                    // The image is shown only while the input is focused, non-empty and has a
                    // filter; losing focus always hides it.
                    if (hasFocus && text.isNotEmpty() && contentFilter != null) {
                        showRightImage()
                    } else {
                        hideRightImage()
                    }
                }
            }
            // The text button starts hidden and is shown by setRightButtonText.
            rightView = button {
                lparams {
                    alignParentRight()
                    centerVertically()
                }
                gone()
                id = rightViewId
                onClick {
                    onRightButtonClick.invoke()
                }
            }

            rightImage = imageView {
                lparams {
                    alignParentRight()
                    centerVertically()
                }
                gone()
                id = rightImageId
                // The image is built with rightImageRes's default, R.drawable.delete, and
                // setRightImageRes can replace it later.
                backgroundResource = rightImageRes
                setOnClickListener {
                    onRightImageClick.invoke()
                }
            }
        }
    }

    /** Shows the selected country code and stores the selection. **/
    var countryInfo: CountryCodeEntity = defaultCountryEntity
        set(value) {
            // Every assignment updates the label and persists the entity through
            // CountryRepository, even when the same entity is set again.
            field = value
            tvCode.text = "+".plus(value.country_code)
            CountryRepository.saveCountry(value)
        }

    fun setOnlyNumberAvailable(flag: Boolean) {
        // DigitsKeyListener.getInstance() accepts only the digits 0–9, and TextKeyListener
        // restores general text entry.
        inputView.keyListener =
            if (flag) DigitsKeyListener.getInstance() else TextKeyListener.getInstance()
    }

    fun setSelectCodeAvailable(flag: Boolean) {
        selectCodeAvailable = flag
        // selectCodeLayout is set in init, and the safe calls only guard its nullable type.
        selectCodeLayout.let {
            if (flag) it?.show() else it?.gone()
        }
    }

    fun getEditTypeface(): Typeface? = editTypeface

    fun setEditTypeface(typeface: Typeface?) {
        editTypeface = typeface
        inputView.typeface = typeface
    }

    fun getHint() = hint

    fun setHint(value: String) {
        hint = value
        inputView.hint = value
    }

    fun setText(text: String) {
        inputView.setText(text)
        // The cursor is placed at the end, so typing continues after text that was set in code.
        inputView.setSelection(inputView.text.length)
    }

    fun getText() = inputView.text.toString()

    fun setRightButtonText(text: CharSequence?) {
        // The button and the image share the right edge, so showing the text button hides the
        // image.
        rightView.show()
        rightImage.gone()
        rightView.text = text
    }

    fun getRightButtonText() = rightView.text

    fun setRightImageRes(resId: Int) {
        rightImage.backgroundResource = resId
        rightImageRes = resId
    }

    fun getRightImageRes() = rightImageRes

    fun setInputType(inputType: Int) {
        inputView.inputType = inputType
        // The cursor is moved back to the end, for example after switching between passwordType
        // and visibleType.
        inputView.setSelection(inputView.text.length)
    }

    fun getInputType() = inputView.inputType

    fun showRightImage() {
        rightImage.show()
    }

    fun hideRightImage() {
        rightImage.gone()
    }

    fun setMaxCharacterLength(length: Int) {
        maxCharacterLength = length
        // A positive length replaces every filter on the input with a single LengthFilter; for
        // example, 11 caps the input at 11 characters. A value of 0 or less removes all filters.
        inputView.filters =
            if (length > 0) arrayOf(InputFilter.LengthFilter(length)) else arrayOf()
    }

    fun getMaxCharacterLength() = maxCharacterLength

    fun setRightButtonColor(resId: Int) {
        rightButtonColor = resId
        // A ColorStateList is used so the button colour can differ between its pressed and
        // disabled states.
        rightView.setTextColor(ctx.resources.getColorStateList(resId))
    }

    fun getRightButtonColor() = rightButtonColor

    fun isEnabledFlag() = enabledFlag

    fun setRightButtonEnable(flag: Boolean) {
        enabledFlag = flag
        // enabledFlag mirrors rightView.isEnabled and affects only the button, not the input.
        rightView.isEnabled = flag
    }

    fun setMaxWidth(width: Int) {
        maxWidth = width
        // The width is in pixels and limits only the EditText.
        inputView.maxWidth = width
    }

    fun getMaxWidth() = this.maxWidth

    fun setContentFilter(filter: ContentFilter?) {
        // The old filter is detached first; passing null only removes the current watcher.
        contentFilter?.let { inputView.removeTextChangedListener(it) }
        contentFilter = filter
        // Each call replaces the previous filter's text watcher, and its illegal-input reports go to
        // onIllegalContent.
        contentFilter?.let { inputView.addTextChangedListener(it) }
        contentFilter?.setCallback(object : ContentFilter.FormWatcherCallback {
            override fun onIllegalInput() {
                onIllegalContent.invoke()
            }
        })
    }

    fun getContentFilter(): ContentFilter? {
        return contentFilter
    }

    fun setEditTextView(editText: EditText?) {
        this.editTextView = editText
    }

    fun getEditTextView(): EditText? = inputView

    fun handleCountryResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The method returns without changes when data is null, the request code differs, or the
        // result is not RESULT_OK.
        if (data == null) return
        if (requestCode == CountryCodeSelectActivity.regionRequestCode && resultCode == Activity.RESULT_OK) {
            val entity =
                data.getSerializableExtra(CountryCodeSelectActivity.resultExtraRegionKey) as CountryCodeEntity
            // countryInfo is set first, so the label and the saved country are updated before
            // onSelectChanged runs.
            countryInfo = entity
            onSelectChanged.invoke(entity)
        }
    }

    companion object {
        val NAME_FILTER_REGEX = "[^a-zA-Z\u4e00-\u9fa5]"
        /**
         * This negated class matches any character that is not a letter, a digit or one of the
         * listed symbols; a space, for example, matches.
         */
        val ALLOWED_CHARS_REGEX =
            "[^a-zA-Z0-9-/:;\\(\\)\\$&@\"_\\\\|~<>\\[\\]\\{\\}#%\\^\\*\\+=\\.,\\?!\\']"
    }
}
