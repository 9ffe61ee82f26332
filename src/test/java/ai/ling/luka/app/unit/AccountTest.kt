/*
 * Runs the account screens under Robolectric against the stub server: a chosen region carried into
 * registration, registration with the captcha the server sent, login refusing a blank and then a
 * wrong password, and password reset. Each test starts with user data cleared and no selected
 * country, and clears user data again afterwards. When a screen starts another, nextIntent takes
 * the started intent and the test checks its target class. token() reads the stored token from
 * FileCache to show that a session was kept.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.Accounts
import ai.ling.luka.app.R
import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.click
import ai.ling.luka.app.Screens.fragment
import ai.ling.luka.app.Screens.idleUntil
import ai.ling.luka.app.Screens.launch
import ai.ling.luka.app.Screens.nextIntent
import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.request.LoginEntity
import ai.ling.luka.app.unit.countrycode.CountryCodeSearchTitleBar
import ai.ling.luka.app.unit.countrycode.CountryCodeSelectActivity
import ai.ling.luka.app.unit.forgetpassword.ForgetPasswordActivity
import ai.ling.luka.app.unit.forgetpassword.ForgetPasswordFragment
import ai.ling.luka.app.unit.login.LoginActivity
import ai.ling.luka.app.unit.login.LoginFragment
import ai.ling.luka.app.unit.main.MainActivity
import ai.ling.luka.app.unit.register.RegisterActivity
import ai.ling.luka.app.unit.register.RegisterFragment
import ai.ling.luka.app.unit.userinfo.UserInfoActivity
import ai.ling.repo.FileCache
import ai.ling.stub.server.StubServer
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Region picker, register, login, forgotten password. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun signedOut() {
        UserRepository.clearUserData()
        // A country left by an earlier test would change the region code shown on the form and
        // sent with registration.
        CountryRepository.selectedCountry = null
        Screens.clearStarted()
    }

    private fun token() = FileCache.getDefault().getString("token")

    /** Fills the register form with the captcha the server sent and registers. */
    private fun register(activity: Activity, phone: String) {
        val form = fragment<RegisterFragment>(activity)
        form.phoneNumberView.setText(phone)
        click(activity, activity.getString(R.string.register_button_get_captcha))
        // The captcha is typed only after the looper has run long enough for the server to issue
        // one for this phone.
        idleUntil { StubServer.lastCaptcha(phone) != null }
        form.captchaView.setText(StubServer.lastCaptcha(phone)!!)
        form.passwordView.setText("abc123")
        click(activity, activity.getString(R.string.register_button_register_and_login))
    }

    /** Signed out again, so the next test's application does not start the IM session. */
    @After
    fun signOut() = UserRepository.clearUserData()

    @Test
    fun chosenRegionIsCarriedByRegistration() {
        val register = launch(RegisterActivity::class.java)
        // Tapping the +86 region label starts the picker. Its intent is captured and the picker
        // launched with it, so its result can be fed back for that request.
        click(register, "+86")
        val request = nextIntent()
        val picker = launch(CountryCodeSelectActivity::class.java, request)
        (picker.titleBar as CountryCodeSearchTitleBar).searchView.setQuery("Hong", false)
        // Lets the search query filter the country list before a row is tapped.
        idleUntil()
        click(picker, "Hong Kong")
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and intent to the register screen as the answer to the
        // captured request.
        shadowOf(register).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idleUntil()
        // Finds +852 on the register form, which shows that the picker's choice reached it.
        Screens.withText(register, "+852")
        register(register, Accounts.freshPhone())
        // Registration ends by starting the next screen. The user it stored then carries HK as the
        // current country code.
        nextIntent()
        assertEquals("HK", UserRepository.user!!.currentCountryCode)
    }

    @Test
    fun registerWithTheSentCaptcha() {
        val activity = launch(RegisterActivity::class.java)
        val form = fragment<RegisterFragment>(activity)
        // A two-digit phone leaves the register button disabled before any server call.
        form.phoneNumberView.setText("12")
        assertFalse(form.registerButton.isEnabled)
        register(activity, Accounts.freshPhone())
        // A new account routes to UserInfoActivity to fill in the profile, and a token has been
        // stored.
        assertEquals(UserInfoActivity::class.java.name, nextIntent().component!!.className)
        assertTrue(token().isNotEmpty())
    }

    @Test
    fun loginRefusesBlankAndWrongPasswordThenRoutes() {
        // Gives the phone of a finished account. Its session is then cleared so that login starts
        // signed out.
        val phone = Accounts.complete()
        UserRepository.clearUserData()
        val activity = launch(LoginActivity::class.java)
        val form = fragment<LoginFragment>(activity)
        form.phoneInput.setText(phone)
        // Phone filled and password blank keeps the button disabled, which covers the blank case.
        assertFalse(form.loginButton.isEnabled)
        form.passwordInput.setText("wrong1")
        form.loginButton.performClick()
        // The server's message for the wrong password is shown as a toast; the loop idles until it
        // appears.
        idleUntil { Screens.toastText() == "Wrong password" }
        form.passwordInput.setText("abc123")
        form.loginButton.performClick()
        // With the correct password, a finished account routes straight to MainActivity.
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
        assertTrue(token().isNotEmpty())
    }

    @Test
    fun forgottenPasswordIsResetWithTheSentCaptcha() {
        val phone = Accounts.register()
        UserRepository.clearUserData()
        val activity = launch(ForgetPasswordActivity::class.java)
        val form = fragment<ForgetPasswordFragment>(activity)
        form.phoneInput.setText(phone)
        click(activity, activity.getString(R.string.forget_password_button_get_captcha))
        idleUntil { StubServer.lastCaptcha(phone) != null }
        form.captchaInput.setText(StubServer.lastCaptcha(phone)!!)
        form.passwordInput.setText("xyz789")
        form.loginButton.performClick()
        // The reset routes to UserInfoActivity. The login that follows uses the new password, so
        // it succeeds only if the server stored it.
        assertEquals(UserInfoActivity::class.java.name, nextIntent().component!!.className)
        Accounts.await(UserRepository.login(LoginEntity(phone, "xyz789", "CN")))
    }
}
