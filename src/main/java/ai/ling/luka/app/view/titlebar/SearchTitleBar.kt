/*
 * Builds a search title bar with the left area hidden and the right button labelled with the
 * common cancel text. Its middle area is a single-line search field, created in createSpacerView
 * and kept in editText. The setters for contentFilter, searchText and hintText write straight to
 * that field, so they may run only after it exists. Clicks and the search key on the field go to
 * callbacks that callers assign.
 */
package ai.ling.luka.app.view.titlebar

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.str
import ai.ling.skel.utils.ContentFilter
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class SearchTitleBar(ctx: Context): BaseTitleBar(ctx){
    /**
     * Set only inside createSpacerView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var editText: EditText

    // when set, the next click on the field is consumed without notifying onEditTextClick
    private var ignoreNextClick = false

    init {
        setLeftAreaVisibility(View.GONE)
        setRightBtnText(context.str(R.string.global_common_cancel))
    }

    var contentFilter: ContentFilter? = null
            set(value) {
                field = value
                editText.addTextChangedListener(value)
                // The listener reads onIllegalContent when it fires, so a callback assigned after
                // the filter still takes effect.
                value?.setOnIllegalContentListener {
                    onIllegalContent.invoke()
                }
            }

    /**
     * event handlers
     */
    var onSearchClick: (String) -> Unit = {}

    var onEditTextClick: () -> Unit = {}

    /**
     * search field text
     */
    var searchText: String = ""
        set(value) {
            field = value
            editText.setText(value)
            // Moves the cursor to the end of the new text, so "abc" puts it at index 3.
            editText.setSelection(value.count())
        }

    var hintText: String = ""
        set(value) {
            field = value
            editText.hint = value
        }

    var onIllegalContent: () -> Unit = {}

    override fun createSpacerView(): View =
        EditText(context).apply {
            editText = this
            layoutParams = RelativeLayout.LayoutParams(
                matchParent,
                matchParent
            ).apply {
                bottomMargin = context.dip(7)
                topMargin = context.dip(1)
            }
            setPadding(context.dip(22), 0, context.dip(22), 0)
            setHintTextColor(Color.GRAY)
            setTextSize(TextSizes.smallTextSize)
            setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT))
            setSingleLine(true)
            imeOptions = EditorInfo.IME_ACTION_SEARCH

            setBackgroundResource(R.drawable.bg_round_white_full)
            setOnClickListener {
                if (ignoreNextClick) {
                    ignoreNextClick = false
                } else {
                    onEditTextClick.invoke()
                }
            }
            // The search key is handled by SearchEditorActionListener, which receives both the
            // field and this bar.
            setOnEditorActionListener(SearchEditorActionListener(editText, this@SearchTitleBar))
        }

}
