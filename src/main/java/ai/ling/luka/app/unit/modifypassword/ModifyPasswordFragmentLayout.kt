/*
 * Builds the password-change screen with Anko and writes each created widget back into a fragment
 * field as it goes. A fixed-height block stacks separator lines around the old-password and
 * new-password FormViews. Each field is capped at 20 characters and filtered by the same
 * allowed-characters regex. A second block holds the complete button. Text-change and click
 * handlers are separate objects given either the FormView itself or this layout, so they reach the
 * fragment through the fragment property. The fragment's oldPasswordInput, newPasswordInput and
 * completeButton are set only once invoke has run.
 */
package ai.ling.luka.app.unit.modifypassword

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.R
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.tf
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.view.FormView
import ai.ling.skel.utils.ContentFilter

import android.view.ViewManager

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Written as a function of ViewManager so it can be invoked on any Anko container; it returns
 * nothing and leaves its results in the fragment.
 */
class ModifyPasswordFragmentLayout(val fragment: ModifyPasswordFragment) : Function1<ViewManager, Unit> {
    override fun invoke(contentWrapper: ViewManager) {
        contentWrapper.verticalLayout {

            verticalLayout {
                view {
                    lparams {
                        width = matchParent
                        height = dip(1)
                    }
                    backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                }
                fragment.oldPasswordInput = customView<FormView> {
                    setHint(getAppString(R.string.modify_password_hint_input_old_password))
                    setMaxCharacterLength(20)
                    setInputType(visibleType)
                    setEditTypeface(tf)
                    setContentFilter(ContentFilter(this.getEditTextView(), FormView.ALLOWED_CHARS_REGEX))
                    // Handlers that act on the field receive this FormView, while handlers built
                    // with the labelled this receive the layout.
                    onIllegalContent = OldPasswordIllegalContent(this)
                    afterTextChange = OldPasswordTextChange(this@ModifyPasswordFragmentLayout)
                    backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                }
                // This inset separator keeps 20dp on each side, unlike the full-width lines above
                // and below the pair of fields.
                view {
                    lparams {
                        width = matchParent
                        height = dip(1)
                        marginStart = dip(20)
                        marginEnd = dip(20)
                    }
                    backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                }
                fragment.newPasswordInput = customView<FormView> {
                    setHint(getAppString(R.string.modify_password_hint_input_new_password))
                    setRightButtonText(getAppString(R.string.modify_password_button_show_password))
                    setMaxCharacterLength(20)
                    // The new-password field starts with passwordType, whereas the old one uses
                    // visibleType, and it alone gets a right button whose handler receives the
                    // FormView.
                    setInputType(passwordType)
                    setEditTypeface(tf)
                    setContentFilter(ContentFilter(this.getEditTextView(), FormView.ALLOWED_CHARS_REGEX))
                    onIllegalContent = NewPasswordIllegalContent(this)
                    backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                    onRightButtonClick = NewPasswordRightClick(this)
                    afterTextChange = NewPasswordTextChange(this@ModifyPasswordFragmentLayout)
                }
                view {
                    lparams {
                        width = matchParent
                        height = dip(1)
                    }
                    backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                }
            }.lparams {
                width = matchParent
                height = dip(160)
            }
            verticalLayout {
                fragment.completeButton = textView(getAppString(R.string.modify_password_button_complete)) {
                        // The button fills its wrap-content parent, with a 20dp margin on every
                        // side.
                        onClick(CompleteButtonClick(this@ModifyPasswordFragmentLayout)) }.lparams {
                    width = matchParent
                    height = matchParent
                    margin = dip(20)
                }
            }.lparams {
                width = matchParent
                height = wrapContent
            }
        }
    }
}
