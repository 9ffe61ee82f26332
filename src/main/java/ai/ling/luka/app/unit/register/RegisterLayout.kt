/*
 * Builds the registration screen with Anko from a ViewManager: a themed title bar, a rounded card
 * holding phone, captcha and password FormViews, then the register button and an agreement link.
 * Each FormView and the button are written back into fields on the fragment. The text-change
 * callbacks read those fields through the fragment's readiness checks to enable or disable the
 * captcha and register buttons. The phone callback touches captchaView and registerButton, which
 * are assigned later in this block, so no text change may fire before the whole tree has been
 * built.
 */
package ai.ling.luka.app.unit.register

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.button
import ai.ling.luka.app.extension.isValidPhoneNumber
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.extension.tf as typeface
import ai.ling.luka.app.unit.login.togglePasswordVisibility
import ai.ling.luka.app.view.FormView
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import ai.ling.skel.utils.ContentFilter
import android.text.Html
import android.text.InputType
import android.view.Gravity
import android.view.ViewManager
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.longToast
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

internal class RegisterLayout(private val fragment: RegisterFragment) : Function1<ViewManager, Unit> {
    /**
     * The bar wraps its content, so its height includes the 26dp top padding set below.
     */
    private val titleBarHeight = wrapContent
    /**
     * This is a getter, so dip(1) is computed from the fragment's activity at each use; on a
     * density-2.0 screen it gives 2 pixels.
     */
    private val separatorHeight get() = fragment.activity.dip(1)

    override fun invoke(manager: ViewManager): Unit = with(manager) {
        verticalLayout {
            // The pink theme takes its background from mipmap and every other theme from drawable,
            // under the same resource name.
            backgroundResource = if (PbrApplication.isPinkTheme()) R.mipmap.bg_login else R.drawable.bg_login

            customView<BaseTitleBar> {
                // The fragment supplies the id so it can locate the title bar later.
                id = fragment.titleBarId
                lparams {
                    width = matchParent
                    height = titleBarHeight
                }
                topPadding = dip(26)
                titleText = str(R.string.register_title_register)
                // The back arrow goes through the activity's own back handling; the null-safe call
                // does nothing when the fragment has no activity.
                onLeftClick = { fragment.activity?.onBackPressed() }
            }

            verticalLayout {
                lparams {
                    width = matchParent
                    height = matchParent
                }

                frameLayout {
                    // FrameLayout has no gravity of its own, so this centers the enclosing layout
                    gravity = Gravity.CENTER

                    verticalLayout {
                        lparams {
                            width = matchParent
                            height = wrapContent
                        }
                        backgroundResource = R.drawable.bg_round_r20

                        // The built FormView is stored on the fragment so the other fields'
                        // callbacks can read its text and state.
                        fragment.phoneNumberView = customView<FormView> {
                            setHint(str(R.string.register_hint_input_phone_number))
                            setInputType(InputType.TYPE_CLASS_PHONE)
                            setOnlyNumberAvailable(true)
                            setSelectCodeAvailable(true)
                            setRightImageRes(R.drawable.delete)
                            setMaxCharacterLength(20)
                            afterTextChange = {
                                if (it.isValidPhoneNumber(fragment.activity)) {
                                    fragment.captchaView.setRightButtonEnable(fragment.isCaptchaReady())
                                } else {
                                    fragment.captchaView.setRightButtonEnable(false)
                                }
                                fragment.registerButton.isEnabled = fragment.isRegisterReady()
                                when {
                                    // The delete icon appears only while the field has text, so it
                                    // doubles as a clear button.
                                    it.isNotEmpty() -> showRightImage()
                                    else -> hideRightImage()
                                }
                            }
                            onSelectChanged = { fragment.phoneSelectChanged(this@customView) }
                            onLeftAreaClick = { fragment.phoneLeftAreaClick() }

                            onRightImageClick = {this@customView.setText("")}
                            // The clear icon shows only when the field gains focus with text in
                            // it; losing focus hides it even when text remains.
                            onFocusListener = {v, hasFocus -> when{
                                hasFocus&&this@customView.getText().length>0 -> { this@customView.showRightImage()}
                                else -> {this@customView.hideRightImage()}
                            } }
                        }

                        view {
                            lparams {
                                width = matchParent
                                height = separatorHeight
                            }
                            backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                        }

                        fragment.captchaView = customView<FormView> {
                            // The captcha button starts disabled and is turned on only by the
                            // phone field's callback.
                            setRightButtonEnable(false)
                            setHint(str(R.string.register_hint_captcha))
                            setInputType(InputType.TYPE_CLASS_NUMBER)
                            // Captcha input is numeric and capped at four characters.
                            setMaxCharacterLength(4)
                            setRightButtonText(str(R.string.register_button_get_captcha))
                            // Sending the captcha is left to the fragment, which has the phone
                            // number.
                            onRightButtonClick = {
                                fragment.requestCaptcha()
                            }
                            afterTextChange = {
                                fragment.registerButton.isEnabled = fragment.isRegisterReady()
                            }
                        }

                        view {
                            lparams {
                                width = matchParent
                                height = separatorHeight
                            }
                            backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                        }

                        fragment.passwordView = customView<FormView> {
                            setHint(str(R.string.register_hint_input_password))
                            setRightButtonText(str(R.string.register_button_show_password))
                            setMaxCharacterLength(20)
                            setInputType(passwordType)
                            setEditTypeface(typeface)
                            // Input is checked against FormView.ALLOWED_CHARS_REGEX; any
                            // disallowed content triggers onIllegalContent, which shows a long
                            // toast instead of accepting it.
                            setContentFilter(ContentFilter(this@customView.getEditTextView(), FormView.ALLOWED_CHARS_REGEX))
                            onIllegalContent = {
                                context.longToast(str(R.string.message_password_pattern_error))
                            }
                            // The right button switches the password between hidden and visible
                            // text.
                            onRightButtonClick = {this@customView.togglePasswordVisibility()}
                            afterTextChange = {
                                fragment.registerButton.isEnabled = fragment.isRegisterReady()
                            }
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                }

                verticalLayout {
                    gravity = Gravity.CENTER_HORIZONTAL

                    // The button is kept on the fragment so each field's afterTextChange can
                    // toggle isEnabled.
                    fragment.registerButton = button(str(R.string.register_button_register_and_login)) {
                        setOnClickListener {
                            fragment.register()
                        }
                    }

                    // The agreement string resource holds HTML markup, which Html.fromHtml turns
                    // into styled text.
                    textView(Html.fromHtml(str(R.string.register_button_agreement))) {
                        lparams {
                            topMargin = dip(20)
                        }
                        // The whole text view is the click target, not an individual link inside
                        // it; AgreementLinkClick opens the signup URL.
                        setOnClickListener( ai.ling.luka.app.unit.register.AgreementLinkClick(this))
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                }
            }
        }
    }
}
