/*
 * Holds small function classes that serve as the reset form's callbacks, each forwarding one event
 * to ForgetPasswordFragment or to the FormView it holds. Phone, captcha, password and country
 * changes all lead to checkInputs, so the buttons follow every edit. Clicks lead to going back,
 * opening the country picker, requesting a captcha, toggling password visibility or submitting the
 * reset.
 */
package ai.ling.luka.app.unit.forgetpassword

import ai.ling.luka.app.R
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.entity.CountryCodeEntity
import ai.ling.luka.app.unit.login.togglePasswordVisibility
import ai.ling.luka.app.view.FormView

import android.view.View

import org.jetbrains.anko.longToast

internal class ForgetPasswordTitleBarLeftClick(private val layout: View, private val fragment: ForgetPasswordFragment) : () -> Unit {
    override fun invoke() {
        // The safe call does nothing while the fragment has no activity.
        fragment.activity?.onBackPressed()
    }
}

internal class ForgetPasswordPhoneTextChange(private val layout: View, private val fragment: ForgetPasswordFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.checkInputs()
    }
}

internal class ForgetPasswordPhoneSelectChanged(private val input: FormView, private val layout: View,
                                                private val fragment: ForgetPasswordFragment) : (CountryCodeEntity) -> Unit {
    /**
     * Picking another country rechecks the inputs, just as typing does.
     */
    override fun invoke(country: CountryCodeEntity) {
        fragment.checkInputs()
    }
}

internal class ForgetPasswordPhoneLeftClick(private val layout: View, private val fragment: ForgetPasswordFragment) : () -> Unit {
    override fun invoke() {
        // The picker's result returns through the fragment's onActivityResult.
        fragment.selectCountry()
    }
}

internal class ForgetPasswordCaptchaClick(private val input: FormView, private val layout: View,
                                          private val fragment: ForgetPasswordFragment) : () -> Unit {
    override fun invoke() {
        // requestCaptcha disables the captcha button before asking the presenter.
        fragment.requestCaptcha()
    }
}

internal class ForgetPasswordCaptchaTextChange(private val layout: View, private val fragment: ForgetPasswordFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.checkInputs()
    }
}

internal class ForgetPasswordIllegalContent(private val input: FormView) : () -> Unit {
    /**
     * Runs when the input reports disallowed password content, and shows the pattern message as a
     * long toast.
     */
    override fun invoke() {
        input.context.longToast(str(R.string.message_password_pattern_error))
    }
}

internal class ForgetPasswordShowPasswordClick(private val input: FormView) : () -> Unit {
    override fun invoke() {
        // Switches the password field between hidden and visible text.
        input.togglePasswordVisibility()
    }
}

internal class ForgetPasswordPasswordTextChange(private val layout: View, private val fragment: ForgetPasswordFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.checkInputs()
    }
}

internal class ForgetPasswordLoginClick(private val layout: View, private val fragment: ForgetPasswordFragment) : (View?) -> Unit {
    /**
     * The clicked view is ignored, and the reset uses the three current input texts.
     */
    override fun invoke(view: View?) {
        fragment.resetPassword()
    }
}
