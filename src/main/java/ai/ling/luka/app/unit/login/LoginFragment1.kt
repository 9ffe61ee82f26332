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
import android.text.InputType
import android.view.Gravity
import android.view.ViewManager
import org.jetbrains.anko.*

internal class LoginFragment1(private val fragment: LoginFragment) : Function1<ViewManager, Unit> {

    override fun invoke(viewManager: ViewManager) {
        with(viewManager) {
            verticalLayout {
                if (PbrApplication.useMipmapBackground()) setBackgroundResource(R.mipmap.bg_login)
                else setBackgroundResource(R.drawable.bg_login)
                // 顶部标题栏
                customView<BaseTitleBar> {
                    // Ids come from the fragment so it can find these views again.
                    id = fragment.titleBarId()
                    lparams { width = matchParent }
                    topPadding = dip(26)
                    titleText = str(R.string.login_title_login)
                    onLeftClick = onBarLeftClick()
                }

                verticalLayout {
                    lparams { width = matchParent }
                    relativeLayout {
                        gravity = Gravity.CENTER

                        // 表单区域
                        verticalLayout {
                            id = fragment.phoneInputId()
                            lparams { width = matchParent }
                            setBackgroundResource(R.drawable.bg_round_r20)

                            // 输入手机号
                            val phoneInput = customView<FormView> {
                                hint = str(R.string.login_hint_input_phone_number)
                                inputType = InputType.TYPE_CLASS_PHONE
                                onlyNumberAvailable = true
                                selectCodeAvailable = true
                                maxCharacterLength = 20
                                rightImageRes = R.drawable.delete
                                // Reads fragment.loginButton, which is only assigned when the
                                // login button is built further down, so this callback must not
                                // run before the layout is complete.
                                afterTextChange = { input ->
                                    fragment.loginButton.isEnabled = fragment.canLogin()
                                    if (input.isNotEmpty()) showRightImage() else hideRightImage()
                                }
                                onSelectChanged = onPhoneSelectChanged()
                                onLeftAreaClick = onPhoneLeftAreaClick()
                                onRightImageClick = { text = "" }
                                // The delete icon shows only while the field has focus and holds
                                // text.
                                onFocusListener = { _, hasFocus ->
                                    if (hasFocus && text.isNotEmpty()) showRightImage() else hideRightImage()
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
                                backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                            }

                            // 输入密码
                            val passwordInput = customView<FormView> {
                                hint = str(R.string.login_hint_input_password)
                                rightButtonText = str(R.string.login_button_show_password)
                                maxCharacterLength = 20
                                inputType = passwordType
                                editTypeface = tf
                                // Password input is checked against passwordRule as it is typed,
                                // and content that breaks the rule is passed to onIllegalContent.
                                contentFilter = ContentFilter(editTextView, FormView.Filters.passwordRule())
                                onIllegalContent = onIllegalPasswordContent()
                                onRightButtonClick = onPasswordRightButtonClick()
                                afterTextChange = { onPasswordTextChanged() }
                            }
                            fragment.passwordInput = passwordInput
                        }.lparams {
                            width = matchParent
                            bottomMargin = dip(15)
                            margin = dip(30)
                        }

                        // 忘记密码
                        textView(str(R.string.login_button_forget_password), onClick = onForgetPasswordClick()).lparams {
                            // getChildAt(0) is the form block, so it must stay the first child of
                            // this relative layout for the link to be placed beside it.
                            rightOf(getChildAt(0))
                            margin = dip(30)
                        }
                    }.lparams { width = matchParent }

                    // 登录按钮
                    frameLayout {
                        // The button is stored on the fragment so the input callbacks can enable
                        // or disable it.
                        fragment.loginButton = button(str(R.string.login_button_login), onClick = onLoginClick())
                    }.lparams { width = matchParent }
                }
            }
        }
    }
}
