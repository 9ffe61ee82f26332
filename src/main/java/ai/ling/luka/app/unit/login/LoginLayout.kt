/*
 * Builds the login screen with Anko into the given ViewManager and wires its callbacks to
 * LoginFragment. The screen has a title bar, a rounded form block with phone and password inputs,
 * a forget-password link and the login button. Each input and the button are stored on the
 * fragment, because canLogin, login and the callbacks read them through it. The button's enabled
 * state is recomputed after every phone or password edit and after a country change. The private
 * functions at the bottom build the callback lambdas, and most of them act through the fragment or
 * its activity.
 */
package ai.ling.luka.app.unit.login

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.button
import ai.ling.luka.app.extension.tf
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.view.FormView
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import ai.ling.skel.utils.ContentFilter
import ai.ling.luka.app.repo.entity.CountryCodeEntity
import ai.ling.luka.app.unit.countrycode.CountryCodeSelectActivity
import ai.ling.luka.app.unit.forgetpassword.ForgetPasswordActivity
import android.content.Intent
import android.text.InputType
import android.view.View
import android.view.Gravity
import android.view.ViewManager
import org.jetbrains.anko.*
import org.jetbrains.anko.custom.customView

internal class LoginLayout(private val fragment: LoginFragment) : Function1<ViewManager, Unit> {

    override fun invoke(viewManager: ViewManager) {
        with(viewManager) {
            verticalLayout {
                // The background comes from the mipmap resource when useMipmapBackground() is
                // true, and otherwise from the drawable.
                if (PbrApplication.useMipmapBackground()) setBackgroundResource(R.mipmap.bg_login)
                else setBackgroundResource(R.drawable.bg_login)
                // 顶部标题栏
                customView<BaseTitleBar> {
                    // Ids come from the fragment so it can find these views again.
                    id = fragment.titleBarId()
                    lparams { width = matchParent }
                    topPadding = dip(26)
                    titleText = str(R.string.login_title_login)
                    // The left title button goes back through the fragment's activity.
                    onLeftClick = onBarLeftClick()
                }

                verticalLayout {
                    lparams { width = matchParent }
                    relativeLayout {
                        gravity = Gravity.CENTER

                        // 表单区域
                        verticalLayout {
                            // The id goes on the form block that wraps both inputs, not on the
                            // phone FormView itself.
                            id = fragment.phoneInputId()
                            lparams { width = matchParent }
                            setBackgroundResource(R.drawable.bg_round_r20)

                            // 输入手机号
                            val phoneInput = customView<FormView> {
                                setHint(str(R.string.login_hint_input_phone_number))
                                setInputType(InputType.TYPE_CLASS_PHONE)
                                // The phone field takes digits only, shows the country code
                                // selector, allows up to 20 characters and uses the delete image
                                // on the right.
                                setOnlyNumberAvailable(true)
                                setSelectCodeAvailable(true)
                                setMaxCharacterLength(20)
                                setRightImageRes(R.drawable.delete)
                                // Reads fragment.loginButton, which is only assigned when the
                                // login button is built further down, so this callback must not
                                // run before the layout is complete.
                                afterTextChange = { input ->
                                    fragment.loginButton.isEnabled = fragment.canLogin()
                                    if (input.isNotEmpty()) showRightImage() else hideRightImage()
                                }
                                // A country change rechecks the login button.
                                onSelectChanged = onPhoneSelectChanged()
                                // Tapping the country area opens the picker.
                                onLeftAreaClick = onPhoneLeftAreaClick()
                                // The delete icon empties the field.
                                onRightImageClick = { setText("") }
                                // The delete icon shows only while the field has focus and holds
                                // text.
                                onFocusListener = { _, hasFocus ->
                                    if (hasFocus && getText().isNotEmpty()) showRightImage() else hideRightImage()
                                }
                            }
                            // The fragment keeps these input references, which canLogin() and the
                            // click handlers rely on.
                            fragment.phoneInput = phoneInput

                            view {
                                lparams {
                                    width = matchParent
                                    height = dip(1)
                                }
                                // A 1dp line in the separator colour divides the phone and
                                // password inputs.
                                backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                            }

                            // 输入密码
                            val passwordInput = customView<FormView> {
                                setHint(str(R.string.login_hint_input_password))
                                setRightButtonText(str(R.string.login_button_show_password))
                                setMaxCharacterLength(20)
                                setInputType(passwordType)
                                setEditTypeface(tf)
                                // Password input is checked against passwordRule as it is typed,
                                // and content that breaks the rule is passed to onIllegalContent.
                                setContentFilter(ContentFilter(getEditTextView(), FormView.ALLOWED_CHARS_REGEX))
                                onIllegalContent = onIllegalPasswordContent()
                                // The right button text switches the password between hidden and
                                // shown.
                                onRightButtonClick = onPasswordRightButtonClick()
                                // The new text is ignored here, because the button state is worked
                                // out from both fields.
                                afterTextChange = { onPasswordTextChanged() }
                            }
                            fragment.passwordInput = passwordInput
                        }.lparams {
                            width = matchParent
                            bottomMargin = dip(15)
                            margin = dip(30)
                        }

                        // 忘记密码
                        textView(str(R.string.login_button_forget_password)) { onClick(onForgetPasswordClick()) }.lparams {
                            // getChildAt(0) is the form block, so it must stay the first child of
                            // this relative layout for the link to be placed below it.
                            below(getChildAt(0))
                            // The link sits under the form block, against the right edge.
                            alignParentRight()
                            margin = dip(30)
                        }
                    }.lparams { width = matchParent }

                    // 登录按钮
                    frameLayout {
                        // The button is stored on the fragment so the input callbacks can enable
                        // or disable it.
                        fragment.loginButton = button(str(R.string.login_button_login)) { onClick(onLoginClick()) }
                    }.lparams { width = matchParent }
                }
            }
        }
    }

    /**
     * The safe call makes back do nothing while the fragment has no activity.
     */
    private fun onBarLeftClick(): () -> Unit = { fragment.activity?.onBackPressed() }

    /**
     * The new country is not used; only the two texts decide the button state.
     */
    private fun onPhoneSelectChanged(): (CountryCodeEntity) -> Unit = { fragment.loginButton.isEnabled = fragment.canLogin() }

    /**
     * The picker is started from the fragment, so its result arrives in
     * LoginFragment.onActivityResult, which passes it to the phone input.
     */
    private fun onPhoneLeftAreaClick(): () -> Unit = {
        fragment.startActivityForResult(Intent(fragment.activity, CountryCodeSelectActivity::class.java),
                CountryCodeSelectActivity.regionRequestCode)
    }

    /**
     * The pattern message shows only while the fragment has an activity.
     */
    private fun onIllegalPasswordContent(): () -> Unit = {
        fragment.activity?.longToast(str(R.string.message_password_pattern_error))
    }

    /**
     * This reads fragment.passwordInput, which is assigned as soon as the password input is built,
     * before any click can happen.
     */
    private fun onPasswordRightButtonClick(): () -> Unit = { fragment.passwordInput.togglePasswordVisibility() }

    private fun onPasswordTextChanged() {
        fragment.loginButton.isEnabled = fragment.canLogin()
    }

    /**
     * The reset screen opens as a plain activity with no result expected, and the login screen
     * stays beneath it.
     */
    private fun onForgetPasswordClick(): (View?) -> Unit = {
        fragment.startActivity(Intent(fragment.activity, ForgetPasswordActivity::class.java))
    }

    /**
     * login reads both inputs at the moment of the click.
     */
    private fun onLoginClick(): (View?) -> Unit = { fragment.login() }
}
