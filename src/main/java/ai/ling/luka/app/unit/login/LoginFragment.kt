/*
 * Runs the login screen. The layout built by LoginLayout assigns the button and input fields and
 * calls canLogin and login, and the presenter reports progress through onLoginStarted, showError
 * and onLoginSucceeded. The login button follows canLogin, except while a request runs, when it
 * stays disabled.
 */
package ai.ling.luka.app.unit.login

import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.entity.UserAccount
import ai.ling.luka.app.view.FormView
import ai.ling.luka.app.view.ToastHelper

import android.content.Intent
import android.view.View
import android.widget.Button

/**
 * 登录页: 手机号和密码, 登录成功后按用户状态跳转 (布局见 [LoginLayout])
 */
class LoginFragment : BaseFragment(), LoginContract.View {

    /**
     * Both ids are generated per instance and exposed through the accessor functions below, so the
     * layout can put them on its views.
     */
    private val titleBarId = View.generateViewId()
    private val phoneInputId = View.generateViewId()

    lateinit var loginButton: Button
    lateinit var phoneInput: FormView
    lateinit var passwordInput: FormView

    private lateinit var presenter: LoginContract.Presenter

    init {
        // presenter is lateinit and set only through setPresenter, so this construction must lead
        // to that call before initViews reads presenter.account.
        LoginPresenter(this)
        viewGenerator = { LoginLayout(this@LoginFragment).invoke(this) }
    }

    fun titleBarId() = titleBarId

    fun phoneInputId() = phoneInputId

    /**
     * Only blankness is checked here, so "   " in either field keeps login disabled, while any
     * other text enables it.
     */
    fun canLogin() = phoneInput.getText().isNotBlank() && passwordInput.getText().isNotBlank()

    override fun initViews() {
        super.initViews()
        // The saved account number is filled in, and with the password still empty, canLogin
        // leaves the button disabled.
        phoneInput.setText(presenter.account.account)
        loginButton.isEnabled = canLogin()
    }

    override fun setPresenter(presenter: LoginContract.Presenter) {
        this.presenter = presenter
    }

    fun login() {
        presenter.login(phoneInput.getText(), passwordInput.getText())
    }

    override fun showError(message: String) {
        hideLoadingIndicator()
        // After a failure, the button goes back to whatever the current inputs allow.
        loginButton.isEnabled = canLogin()
        ToastHelper.show(message)
    }

    override fun onLoginStarted() {
        loginButton.isEnabled = false
        showLoadingIndicator()
    }

    /**
     * 登录成功: 保存账号, 上报推送 id, 进入下一页
     */
    override fun onLoginSucceeded() {
        hideLoadingIndicator()
        // The account is saved with the typed number and CountryRepository's default country.
        presenter.saveAccount(UserAccount(phoneInput.getText(), CountryRepository.findDefaultCountry()))
        presenter.registerPush(activity)
        AppRouter.routeFromSplash()
        activity.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from the country picker are handed to the phone input, which checks the request
        // code itself.
        phoneInput.handleCountryResult(requestCode, resultCode, data)
    }
}
