/*
 * The change-password screen is tested: a two-character new password is refused, a valid one
 * closes the screen, and a login with the new password shows the server took it. Signing out
 * afterwards keeps the next test's application from starting an IM session.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.Accounts
import ai.ling.luka.app.R
import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.click
import ai.ling.luka.app.Screens.fragment
import ai.ling.luka.app.Screens.launch
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.request.LoginEntity
import ai.ling.luka.app.unit.modifypassword.ModifyPasswordActivity
import ai.ling.luka.app.unit.modifypassword.ModifyPasswordFragment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Change password, a bad length refused. */
@RunWith(RobolectricTestRunner::class)
class ModifyPasswordTest {
    /** Signed out again, so the next test's application does not start the IM session. */
    @After
    fun signOut() = UserRepository.clearUserData()

    @Test
    fun changePasswordRefusesABadLength() {
        // register returns the phone number, which the final login uses.
        val phone = Accounts.register()
        val modify = launch(ModifyPasswordActivity::class.java)
        val form = fragment<ModifyPasswordFragment>(modify)
        form.oldPasswordInput.setText("abc123")
        // "12" is too short, so Complete is refused and the screen stays open.
        form.newPasswordInput.setText("12")
        click(modify, modify.getString(R.string.modify_password_button_complete))
        assertFalse(modify.isFinishing)
        form.newPasswordInput.setText("xyz789")
        click(modify, modify.getString(R.string.modify_password_button_complete))
        // The valid password is sent, and the screen closes once the server answers.
        Screens.idleUntil { modify.isFinishing }
        // A login with the new password proves the change reached the server.
        Accounts.await(UserRepository.login(LoginEntity(phone, "xyz789", "CN")))
    }
}
