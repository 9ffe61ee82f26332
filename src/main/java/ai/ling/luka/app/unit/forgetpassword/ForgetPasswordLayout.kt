/*
 * Builds the password-reset screen with Anko as a function over a ViewManager: a title bar, then a
 * rounded card holding phone, captcha and new-password FormView fields split by 1dp lines, then a
 * button. Each field is handed to the fragment through static setters right after it is built, so
 * the fragment holds the instances. Listeners are separate classes that receive the body layout
 * and the fragment, which keeps handling logic out of this tree.
 */
package ai.ling.luka.app.unit.forgetpassword

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.button
import ai.ling.luka.app.extension.tf
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.view.FormView
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import ai.ling.skel.utils.ContentFilter

import android.text.InputType
import android.view.Gravity
import android.view.ViewManager

import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

/**
 * Implementing (ViewManager) -> Unit lets an instance be used directly as the layout function;
 * invoke builds the whole tree under the given manager.
 */
internal class ForgetPasswordLayout(val fragment: ForgetPasswordFragment) :
  (ViewManager) -> Unit {
  override fun invoke(manager: ViewManager) {
    manager.verticalLayout {
      setBackgroundResource(R.mipmap.bg_login)
      customView<BaseTitleBar> {
        // The id comes from the fragment, so the title bar gets whatever id the fragment uses for
        // it.
        id = ForgetPasswordFragment.getTitleBarId(fragment)
        lparams {
          width = matchParent
        }
        topPadding = dip(26)
        titleText = str(R.string.forget_password_title_forget_password)
        onLeftClick = ForgetPasswordTitleBarLeftClick(this@verticalLayout, fragment)
      }

      // The body label lets nested listeners and the gravity call below refer to this layout;
      // weight 1f gives it the height left under the title bar.
      verticalLayout body@{
        lparams {
          width = matchParent
          weight = 1f
        }
        frameLayout {
          // This sets the gravity of the outer body, not of the frame, so the body's children are
          // centered.
          this@body.gravity = Gravity.CENTER
          verticalLayout {
            lparams {
              width = matchParent
            }
            setBackgroundResource(R.drawable.bg_round_r20)

            customView<FormView> {
              setHint(str(R.string.forget_password_hint_input_phone_number))
              setInputType(InputType.TYPE_CLASS_PHONE)
              setOnlyNumberAvailable(true)
              setSelectCodeAvailable(true)
              // Phone input allows digits only, at most 20 characters, plus a selectable code area
              // on the left.
              setMaxCharacterLength(20)
              setEditTypeface(tf)
              afterTextChange = ForgetPasswordPhoneTextChange(this@body, fragment)
              onSelectChanged = ForgetPasswordPhoneSelectChanged(
                this,
                this@body,
                fragment
              )
              onLeftAreaClick = ForgetPasswordPhoneLeftClick(this@body, fragment)
            }.also {
              ForgetPasswordFragment.setPhoneInput(fragment, it)
            }

            view {
              lparams {
                width = matchParent
                height = dip(1)
              }
              setBackgroundColor(ResourceManager.color(AppColor.SEPARATE_LINE))
            }

            customView<FormView> {
              // The captcha field's right button, which carries the get-captcha text, starts
              // disabled.
              setRightButtonEnable(false)
              setHint(str(R.string.register_hint_captcha))
              setInputType(InputType.TYPE_CLASS_NUMBER)
              // Captcha input is numeric and capped at 4 characters.
              setMaxCharacterLength(4)
              setEditTypeface(tf)
              setRightButtonText(
                str(R.string.forget_password_button_get_captcha))
              onRightButtonClick = ForgetPasswordCaptchaClick(
                this,
                this@body,
                fragment
              )
              afterTextChange = ForgetPasswordCaptchaTextChange(this@body, fragment)
            }.also {
              ForgetPasswordFragment.setCaptchaInput(fragment, it)
            }

            view {
              lparams {
                width = matchParent
                height = dip(1)
              }
              setBackgroundColor(ResourceManager.color(AppColor.SEPARATE_LINE))
            }

            customView<FormView> {
              setHint(str(R.string.forget_password_hint_input_new_password))
              setRightButtonText(
                str(R.string.register_button_show_password))
              setMaxCharacterLength(20)
              setInputType(passwordType)
              setEditTypeface(tf)
              // Input is checked against FormView.ALLOWED_CHARS_REGEX. Content it rejects goes to
              // ForgetPasswordIllegalContent.
              setContentFilter(ContentFilter(getEditTextView(), FormView.ALLOWED_CHARS_REGEX))

              // Content rejected by the filter is passed to a handler bound to this password
              // field.
              onIllegalContent = ForgetPasswordIllegalContent(this)

              onRightButtonClick = ForgetPasswordShowPasswordClick(this)

              afterTextChange = ForgetPasswordPasswordTextChange(
                this@body,
                fragment
              )
            }.also {
              ForgetPasswordFragment.setPasswordInput(fragment, it)
            }
          }.lparams {
            width = matchParent
            // 35dp margin on every side of the card.
            margin = dip(35)
          }
        }.lparams {
          width = matchParent
        }

        frameLayout {
          // The button is created inside the frame and stored on the fragment; its click handler
          // receives the frame and the fragment.
          ForgetPasswordFragment.setLoginButton(fragment, button(
            str(R.string.forget_password_button_login)) {
            onClick(ForgetPasswordLoginClick(this@frameLayout, fragment))
          })
        }.lparams {
          width = matchParent
        }
      }
    }
  }
}
