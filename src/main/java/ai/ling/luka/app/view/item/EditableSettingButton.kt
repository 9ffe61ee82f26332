package ai.ling.luka.app.view.item

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

/** Setting row whose right side is a single-line text field. */
class EditableSettingButton(ctx: Context) : BaseSettingButton(ctx) {

    val editText: EditText = EditText(ctx).apply {
        setBackgroundColor(Color.TRANSPARENT)
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        setSingleLine(true)
        minWidth = dip(160)
        textColor = ResourceManager.color(AppColor.MAIN_CONTENT)
        hintTextColor = ResourceManager.color(AppColor.MAIN_CONTENT_GRAY)
    }

    private var afterTextChange: (String) -> Unit = {}

    var text: String
        get() = editText.text.toString()
        @JvmName("applyText") set(value) {
            editText.setText(value)
            editText.setSelection(editText.text.length)
        }

    var hintText: String
        get() = editText.hint?.toString() ?: ""
        @JvmName("applyHintText") set(value) {
            editText.hint = value
        }

    init {
        rightView = editText
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                afterTextChange(s.toString())
            }
        })
    }

    fun setText(value: String) { text = value }

    fun setHintText(value: String) { hintText = value }

    fun setMaxLenght(length: Int) {
        editText.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    fun setAfterTextChange(listener: (String) -> Unit) {
        afterTextChange = listener
    }
}
