/*
 * Registration by phone, captcha and password. RegisterLayout fills the view fields. The captcha
 * button is enabled only for a valid phone number with no captcha request pending. The register
 * button needs a valid phone, a non-blank captcha and a valid password length. On success the
 * account is saved, push is registered and the app routes on from the splash route before this
 * page closes.
 */
package ai.ling.luka.app.unit.register

import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.isValidPasswordLength
import ai.ling.luka.app.extension.isValidPhoneNumber
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.UserAccount
import ai.ling.luka.app.unit.countrycode.CountryCodeSelectActivity
import ai.ling.luka.app.view.FormView
import ai.ling.luka.app.view.ToastHelper

import android.content.Intent
import android.view.View
import android.widget.Button

/**
 * 注册页: 手机号、验证码、密码, 注册成功后登录并按用户状态跳转 (布局见 [RegisterLayout])
 */
class RegisterFragment : BaseFragment(), RegisterContract.View2 {

    /**
     * Generated once for each fragment instance, so the id stays the same for the fragment's life.
     */
    val titleBarId = View.generateViewId()

    lateinit var phoneNumberView: FormView
    lateinit var captchaView: FormView
    lateinit var passwordView: FormView
    lateinit var registerButton: Button

    private lateinit var presenter: RegisterContract.Presenter

    /**
     * 验证码请求发出后到有结果之前为 true
     */
    private var captchaRequesting = false

    init {
        // The presenter is built in init; the presenter field is assigned only through
        // setPresenter.
        RegisterPresenter(this)
        viewGenerator = { RegisterLayout(this@RegisterFragment).invoke(this) }
    }

    override fun initViews() {
        super.initViews()
        // Sets the starting register button state from the current inputs.
        registerButton.isEnabled = isRegisterReady()
    }

    override fun setPresenter(presenter: RegisterContract.Presenter) {
        this.presenter = presenter
    }

    fun isCaptchaReady() = !captchaRequesting

    fun isRegisterReady() = phoneNumberView.getText().isValidPhoneNumber(activity)
            && captchaView.getText().isNotBlank()
            && passwordView.getText().isValidPasswordLength()

    fun phoneSelectChanged(view: FormView) {
        // Example: with a valid phone and a captcha request still pending, isCaptchaReady is
        // false, so the captcha button stays disabled.
        captchaView.setRightButtonEnable(view.getText().isValidPhoneNumber(activity) && isCaptchaReady())
        registerButton.isEnabled = isRegisterReady()
    }

    fun phoneLeftAreaClick() {
        startActivityForResult(Intent(activity, CountryCodeSelectActivity::class.java), CountryCodeSelectActivity.regionRequestCode)
    }

    fun requestCaptcha() {
        // The flag and the disabled button block a second request until onCaptchaSent or showError
        // clears them.
        captchaRequesting = true
        captchaView.setRightButtonEnable(false)
        presenter.requestCaptcha(phoneNumberView.getText())
    }

    fun register() {
        presenter.register(phoneNumberView.getText(), captchaView.getText(), passwordView.getText())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on, whatever its request code.
        phoneNumberView.handleCountryResult(requestCode, resultCode, data)
    }

    override fun showMessage(message: String) {
        ToastHelper.show(message)
    }

    override fun onCaptchaSent() {
        captchaRequesting = false
        // Re-evaluates both buttons now that the request has ended.
        phoneSelectChanged(phoneNumberView)
    }

    /**
     * 注册成功: 保存账号, 上报推送 id, 进入下一页
     */
    override fun onRegisterSuccess() {
        // The account is saved with CountryRepository's default country.
        presenter.saveUserAccount(UserAccount(phoneNumberView.getText(), CountryRepository.findDefaultCountry()))
        presenter.registerPush(activity)
        onLoginSuccess()
    }

    override fun onLoginSuccess() {
        AppRouter.routeFromSplash()
        activity.finish()
    }

    override fun showLoading() {
        showLoadingIndicator()
    }

    override fun dismissLoading() {
        hideLoadingIndicator()
    }

    override fun showError(error: ErrorEntity) {
        dismissLoading()
        // Any error, including a failed registration, clears the captcha flag and re-enables the
        // captcha button when the phone is valid.
        onCaptchaSent()
        showMessage(error.message)
    }
}
