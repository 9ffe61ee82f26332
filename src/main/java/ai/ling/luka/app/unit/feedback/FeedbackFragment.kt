/*
 * Builds the feedback form in code, loads feedback categories through its presenter and submits
 * the chosen category with the typed text. The view generator, set in init, lays out an empty
 * container, the text box, a character counter and a disabled complete button. The radio group is
 * added to that container only once categories arrive. Each request shows the loading indicator
 * first, and every view callback hides it again.
 */
package ai.ling.luka.app.unit.feedback

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppNumber
import ai.ling.luka.app.ResourceManager.AppString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.FeedbackCategoriesEntity
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.entity.request.FeedbackEntity
import ai.ling.luka.app.view.item.FeedbackRadioGroup
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.verticalLayout

class FeedbackFragment : BaseFragment(), FeedbackContract.View {
    /**
     * The initializer builds the presenter with this fragment. FeedbackPresenter's init calls
     * setPresenter, which assigns this same object to the field.
     */
    private var presenter: FeedbackContract.Presenter = FeedbackPresenter(this)
    /**
     * Caps the input through a length filter and is the denominator of the counter text; for
     * example, 12 typed characters show "12/500".
     */
    private val maxLength = 500

    private lateinit var feedbackLayout: LinearLayout
    /**
     * Set only when categories come back non-empty, so readers must check isInitialized first.
     */
    private lateinit var feedbackRadioGroup: FeedbackRadioGroup
    private lateinit var editText: EditText
    private lateinit var inputCnt: TextView
    private lateinit var completeBtn: TextView

    init {
        viewGenerator = FeedbackFragmentViewGenerator(this)
    }

    override fun setPresenter(p: FeedbackContract.Presenter) {
        this.presenter = p
    }

    override fun showError(error: ErrorEntity) {
        hideLoadingIndicator()
        // The retry action shows the content again and repeats the indicator-plus-loadCategories
        // step.
        showGlobalErrorView(error) {
            showContentView()
            getLoadingDialog2()
        }
    }

    override fun showCategories(entity: FeedbackCategoriesEntity) {
        hideLoadingIndicator()

        val parrotFeedbackCategoryID = ResourceManager.str(AppString.PARROT_MODE_COMPLAIN_CATEGORY_ID)
        // The feature counts as off only when the configured number is exactly 0.0; any other
        // value keeps every category.
        val parrotModeDisabled = 0.0 == ResourceManager.number(AppNumber.FEATURE_PARROT_MODE_ENABLE)

        // With the feature off, this drops the category whose id matches the configured id. For
        // example, ids a, p and b with p configured leave a and b.
        val categories = if (parrotModeDisabled) {
            entity.categories.filter {
                it.id != parrotFeedbackCategoryID
            }
        } else {
            entity.categories
        }

        // If no categories remain, no radio group is created and the field stays uninitialized; a
        // submit then sends an empty category id.
        if (categories.isNotEmpty()) {
            feedbackRadioGroup = FeedbackRadioGroup(activity, categories)
            feedbackLayout.addView(feedbackRadioGroup)
        }
    }

    override fun initViews() {
        super.initViews()
        // Categories are requested as soon as the views are built.
        getLoadingDialog2()
    }

    private fun getLoadingDialog2() {
        showLoadingIndicator()
        presenter.loadCategories()
    }

    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        // FeedbackPresenter clears its pending subscriptions here, and its matching onResume hook
        // does nothing.
        presenter.onSecondaryAction()
    }

    override fun showToast(str: String) {
        hideLoadingIndicator()
        ToastHelper.show(str)
    }

    override fun onSubmitSucceeded() {
        hideLoadingIndicator()
        ToastHelper.show(getAppString(R.string.feedback_toast_submit_succeed))
        activity.finish()
    }

    /**
     * Only onTextChanged acts. It reads the edit text itself rather than the given sequence, so
     * counter and button always reflect the whole current text.
     */
    inner class CharCountWatcher: TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            inputCnt.text = "${editText.text.length}/$maxLength"
            // Text of only spaces keeps the button disabled, even though the counter still counts
            // those characters.
            completeBtn.isEnabled = editText.text.isNotBlank()
        }

    }

    /**
     * 反馈页内容: 分类 (载入后放进 feedbackLayout)、输入框、字数和提交按钮
     */
    class FeedbackFragmentViewGenerator(private val fragment: FeedbackFragment) : (ViewManager) -> Unit {
        /**
         * Runs with the fragment as receiver so the created views land in its lateinit fields. The
         * block ends with Unit because with returns its last value.
         */
        override fun invoke(manager: ViewManager) = with(fragment) {
            manager.verticalLayout {
                setPadding(dip(16), dip(16), dip(16), dip(16))
                // Stays empty until showCategories adds the radio group, which keeps the group
                // above the text box.
                feedbackLayout = verticalLayout {}
                editText = editText {
                    gravity = Gravity.TOP
                    minLines = 6
                    filters = arrayOf(InputFilter.LengthFilter(maxLength))
                    addTextChangedListener(CharCountWatcher())
                }.lparams(width = matchParent) { topMargin = dip(16) }
                inputCnt = textView("0/$maxLength").lparams { gravity = Gravity.END }
                completeBtn = button(getAppString(R.string.global_common_complete)) {
                    // Starts disabled; CharCountWatcher enables it once the text is not blank.
                    isEnabled = false
                    onClick {
                        showLoadingIndicator()
                        // The group may be absent or curId may be null; in both cases the category
                        // is sent as an empty string.
                        val categoryId = if (fragment::feedbackRadioGroup.isInitialized) feedbackRadioGroup.curId else null
                        presenter.submitFeedback(FeedbackEntity(categoryId ?: "", editText.text.toString()))
                    }
                }.lparams(width = matchParent) { topMargin = dip(16) }
            }
            Unit
        }
    }
}
