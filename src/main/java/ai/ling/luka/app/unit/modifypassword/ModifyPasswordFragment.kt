/*
 * Change-password screen. ModifyPasswordFragmentLayout fills the input and button fields through
 * viewGenerator. The presenter reports back through showLoading, showError and
 * showPasswordChanged. The complete button is enabled only while both inputs hold text and no
 * request is running.
 */
package ai.ling.luka.app.unit.modifypassword

import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.view.FormView
import ai.ling.luka.app.view.ToastHelper

import android.widget.TextView

/**
 * 修改密码: 旧密码和新密码, 完成后关闭页面 (布局见 [ModifyPasswordFragmentLayout])
 */
class ModifyPasswordFragment : BaseFragment(), ModifyPasswordContract.ModifyPasswordView {

    lateinit var oldPasswordInput: FormView
    lateinit var newPasswordInput: FormView
    lateinit var completeButton: TextView

    lateinit var modifyPresenter: ModifyPasswordContract.ModifyPasswordPresenter

    init {
        // The presenter is built in init, before any view exists; modifyPresenter is assigned only
        // through setPresenter.
        ModifyPasswordPresenterImpl(this)
        viewGenerator = { ModifyPasswordFragmentLayout(this@ModifyPasswordFragment).invoke(this) }
    }

    override fun initViews() {
        super.initViews()
        // Sets the button state for the initial empty inputs, so the button starts disabled.
        checkInputs()
    }

    override fun setPresenter(presenter: ModifyPasswordContract.ModifyPasswordPresenter) {
        this.modifyPresenter = presenter
    }

    override fun onPause() {
        super.onPause()
        modifyPresenter.onSecondaryAction()
    }

    /**
     * 两项都填写后才能提交
     */
    fun checkInputs() {
        completeButton.isEnabled = oldPasswordInput.getText().isNotEmpty() && newPasswordInput.getText().isNotEmpty()
    }

    override fun showLoading() {
        // Disabling the button blocks a second submit; showError turns it back on through
        // checkInputs.
        completeButton.isEnabled = false
        showLoadingIndicator()
    }

    override fun showError(message: String) {
        hideLoadingIndicator()
        checkInputs()
        ToastHelper.show(message)
    }

    override fun showPasswordChanged() {
        hideLoadingIndicator()
        activity.finish()
    }
}
