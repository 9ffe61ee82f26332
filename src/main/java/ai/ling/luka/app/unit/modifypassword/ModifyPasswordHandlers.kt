/*
 * Function objects that a ModifyPasswordFragmentLayout can attach to its inputs. Illegal-content
 * handlers toast the password-pattern message. Text-change handlers re-run the fragment's
 * checkInputs. The right-click handler toggles the new password's visibility. The complete click
 * sends both texts to the presenter.
 */
package ai.ling.luka.app.unit.modifypassword

import ai.ling.luka.app.R
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.unit.login.togglePasswordVisibility
import ai.ling.luka.app.view.FormView

import android.view.View

import org.jetbrains.anko.longToast

internal class OldPasswordIllegalContent(private val input: FormView) : () -> Unit {
    override fun invoke() {
        // Old and new password handlers show the same pattern-error message.
        input.context.longToast(str(R.string.message_password_pattern_error))
    }
}

internal class NewPasswordIllegalContent(private val input: FormView) : () -> Unit {
    override fun invoke() {
        input.context.longToast(str(R.string.message_password_pattern_error))
    }
}

internal class OldPasswordTextChange(private val layout: ModifyPasswordFragmentLayout) : (String) -> Unit {
    override fun invoke(text: String) {
        // The text argument is ignored; checkInputs rereads both fields, so a change to either
        // input updates the button.
        layout.fragment.checkInputs()
    }
}

internal class NewPasswordTextChange(private val layout: ModifyPasswordFragmentLayout) : (String) -> Unit {
    override fun invoke(text: String) {
        layout.fragment.checkInputs()
    }
}

internal class NewPasswordRightClick(private val input: FormView) : () -> Unit {
    override fun invoke() {
        input.togglePasswordVisibility()
    }
}

internal class CompleteButtonClick(private val layout: ModifyPasswordFragmentLayout) : (View?) -> Unit {
    override fun invoke(view: View?) {
        val fragment = layout.fragment
        // The old password is passed first and the new one second, both read when the button is
        // clicked.
        fragment.modifyPresenter.changePassword(fragment.oldPasswordInput.getText(), fragment.newPasswordInput.getText())
    }
}
