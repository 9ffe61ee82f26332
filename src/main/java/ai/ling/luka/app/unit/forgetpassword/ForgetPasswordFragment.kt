/*
 * Runs the password reset form: the input and button fields are lateinit and are assigned from
 * outside, and the companion setters can do this. checkInputs, and everything that calls it, must
 * therefore wait until the layout has set them. Handler classes call checkInputs, requestCaptcha,
 * selectCountry and resetPassword, and the presenter answers through the view methods.
 * captchaRequesting blocks a second captcha request until onCaptchaSent or an error clears it. On
 * success, the fragment registers push, calls AppRouter.routeFromSplash and closes the activity.
 */
package ai.ling.luka.app.unit.forgetpassword

import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.isValidPasswordLength
import ai.ling.luka.app.extension.isValidPhoneNumber
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.unit.countrycode.CountryCodeSelectActivity
import ai.ling.luka.app.view.FormView
import ai.ling.luka.app.view.ToastHelper

import android.content.Intent
import android.view.View
import android.widget.Button

/**
 * 忘记密码: 手机号、验证码、新密码, 重置成功后登录并按用户状态跳转 (布局见 [ForgetPasswordLayout])
 */
class ForgetPasswordFragment : BaseFragment(), ForgetPasswordContract.ForgetPasswordView {

    companion object {
        /**
         * titleBarId is private, and this accessor lets other code read it.
         */
        fun getTitleBarId(fragment: ForgetPasswordFragment) = fragment.titleBarId

        fun setPhoneInput(fragment: ForgetPasswordFragment, view: FormView) {
            fragment.phoneInput = view
        }

        fun setCaptchaInput(fragment: ForgetPasswordFragment, view: FormView) {
            fragment.captchaInput = view
        }

        fun setPasswordInput(fragment: ForgetPasswordFragment, view: FormView) {
            fragment.passwordInput = view
        }

        fun setLoginButton(fragment: ForgetPasswordFragment, view: Button) {
            fragment.loginButton = view
        }
    }

    /**
     * The id is generated once for each fragment instance, so it does not clash with other view
     * ids.
     */
    private val titleBarId = View.generateViewId()

    lateinit var phoneInput: FormView
    lateinit var captchaInput: FormView
    lateinit var passwordInput: FormView
    lateinit var loginButton: Button

    private lateinit var presenter: ForgetPasswordContract.ForgetPasswordPresenter

    /**
     * 验证码请求发出后到有结果之前为 true
     */
    private var captchaRequesting = false

    init {
        // presenter is lateinit and is set only through setPresenter, so this construction must
        // lead to that call before requestCaptcha or resetPassword runs.
        ForgetPasswordPresenterImpl(this)
        viewGenerator = { ForgetPasswordLayout(this@ForgetPasswordFragment).invoke(this) }
    }

    override fun initViews() {
        super.initViews()
        // Sets the starting enabled state of both buttons from whatever the inputs hold.
        checkInputs()
    }

    override fun setPresenter(presenter: ForgetPasswordContract.ForgetPasswordPresenter) {
        this.presenter = presenter
    }

    /**
     * 手机号有效时才能获取验证码, 三项都有效时才能提交
     */
    fun checkInputs() {
        val phoneValid = phoneInput.getText().isValidPhoneNumber(activity)
        // For example, a valid number with a captcha request still pending leaves the captcha
        // button disabled.
        captchaInput.setRightButtonEnable(phoneValid && !captchaRequesting)
        // Submit needs a valid phone, a non-blank captcha and a password of valid length; if any
        // one fails, the button stays disabled.
        loginButton.isEnabled = phoneValid && captchaInput.getText().isNotBlank()
                && passwordInput.getText().isValidPasswordLength()
    }

    fun selectCountry() {
        startActivityForResult(Intent(activity, CountryCodeSelectActivity::class.java), CountryCodeSelectActivity.regionRequestCode)
    }

    fun requestCaptcha() {
        // The flag is set before checkInputs so the captcha button is disabled at once, which
        // stops a second send while the first is pending.
        captchaRequesting = true
        checkInputs()
        presenter.requestCaptcha(phoneInput.getText())
    }

    fun resetPassword() {
        presenter.resetPassword(phoneInput.getText(), captchaInput.getText(), passwordInput.getText())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The phone input checks the request code itself, so results from other requests pass
        // through it.
        phoneInput.handleCountryResult(requestCode, resultCode, data)
    }

    override fun showLoading() {
        showLoadingIndicator()
    }

    override fun onRequestError(entity: ErrorEntity) {
        showError(entity.message)
    }

    override fun showError(message: String) {
        hideLoadingIndicator()
        // Every error clears the pending captcha flag, and checkInputs re-enables the submit
        // button that showResetLoading turned off.
        captchaRequesting = false
        checkInputs()
        ToastHelper.show(message)
    }

    override fun onCaptchaSent() {
        hideLoadingIndicator()
        captchaRequesting = false
        checkInputs()
    }

    override fun showResetLoading() {
        // Turned off while the reset runs so it cannot be sent twice; showError restores it
        // through checkInputs.
        loginButton.isEnabled = false
        showLoadingIndicator()
    }

    override fun onResetSuccess() {
        hideLoadingIndicator()
        // Push is registered before routing, and this activity is finished last.
        presenter.registerPush(activity)
        AppRouter.routeFromSplash()
        activity.finish()
    }
}
