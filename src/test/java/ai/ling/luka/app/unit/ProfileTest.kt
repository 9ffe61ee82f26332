/*
 * Profile screens are tested against StubServer. They are user info after registration and when
 * edited later, baby info on first create and on edit, and picking a private child from the baby
 * select screen. Helpers open a screen with a start type, run a wheel pick as the user would, and
 * read the uploaded avatar URL from the page's private avatarUrl field, which fills once an upload
 * finishes. Camera and storage are granted before each test, so avatar flows never stop at a
 * prompt.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.Accounts
import ai.ling.luka.app.Accounts.await
import ai.ling.luka.app.R
import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.click
import ai.ling.luka.app.Screens.idleUntil
import ai.ling.luka.app.Screens.launch
import ai.ling.luka.app.Screens.nextIntent
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.unit.babyinfo.BabyInfoActivity
import ai.ling.luka.app.unit.babyinfo.BabySelectActivity
import ai.ling.luka.app.unit.confignetwork.ChooseSkuModelActivity
import ai.ling.luka.app.unit.main.MainActivity
import ai.ling.luka.app.unit.userinfo.UserInfoActivity
import ai.ling.luka.app.unit.userinfo.UserInfoFragment
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import ai.ling.luka.app.view.item.ChildCardView
import ai.ling.luka.app.view.item.DateSelectorSettingButton
import ai.ling.luka.app.view.item.EditableSettingButton
import ai.ling.luka.app.view.item.WheelSelectorSettingButton
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** User info, baby info, baby select. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before
    fun fresh() {
        // Clears started activities, so nextIntent and Screens.next see only this test's starts.
        Screens.clearStarted()
        shadowOf(Screens.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun signOut() = UserRepository.clearUserData()

    /**
     * Collects every view of type T; the callback answers false each time.
     */
    private inline fun <reified T : View> views(activity: Activity): List<T> {
        val found = mutableListOf<T>()
        Screens.find(activity.window.decorView) { if (it is T) found += it; false }
        return found
    }

    /**
     * The start type (register, first create) decides how the page behaves and where it routes
     * next.
     */
    private fun open(cls: Class<out Activity>, type: String) =
            launch(cls, Intent(Screens.app, cls).putExtra(AppRouter.startTypeKey, type))

    /** The avatar URL the page got back from its upload (kept to be sent with the form). */
    private fun uploadedAvatar(activity: Activity): String = Screens.fragment<android.app.Fragment>(activity).let { f ->
        f.javaClass.getDeclaredField("avatarUrl").apply { isAccessible = true }.get(f) as String
    }

    /** Picks the wheel's [index] as the user does: opens the wheel, turns it, confirms. */
    private fun pick(button: WheelSelectorSettingButton, index: Int) {
        button.performClick()
        idleUntil()
        // The index is set on the wheel dialog directly, then confirmed with its positive button.
        button.dialog.selectedIndex = index
        button.dialog.onPositiveBtnClick()
        idleUntil()
    }

    @Test
    fun userInfoAfterRegisterSavesNicknameRoleAndRoleAvatarThenRoutesOn() {
        Accounts.register()
        val activity = open(UserInfoActivity::class.java, AppRouter.typeRegister)
        // a nickname keeps letters only: other characters are taken out, with a warning
        val nickname = views<EditableSettingButton>(activity)[0]
        // Characters other than letters are taken out: "Tom_1" becomes "Tom", with a warning
        // toast.
        nickname.editText.setText("Tom_1")
        assertEquals("Tom", nickname.text)
        assertEquals("添加的文字和表情中含有特殊字符", Screens.toastText())
        // Role wheel index 1 is expected to save the identity checked below.
        pick(views<WheelSelectorSettingButton>(activity)[0], 1)
        // the role's default picture is uploaded, then saved with the profile
        idleUntil { uploadedAvatar(activity).isNotEmpty() }
        // Saving is only tried after the role's default picture has uploaded.
        click(activity, activity.getString(R.string.global_common_next_step))

        // A user without a robot goes on to the model choice.
        assertEquals(ChooseSkuModelActivity::class.java.name, nextIntent().component!!.className)
        val user = await(UserRepository.fetchUserData()).user
        assertEquals("Tom", user.nickname)
        assertEquals("妈妈", user.identity)
        assertEquals(uploadedAvatar(activity), user.avatar)
        // A saved profile means the app no longer asks for a user edit.
        assertFalse(UserRepository.needsUserEdit())
    }

    @Test
    fun userInfoEditedLaterSendsOnlyChangesAndAsksBeforeDiscarding() {
        Accounts.register()
        // An edited profile is set up on the server, then refreshed into the cache.
        await(UserRepository.updateUser(UserRepository.user!!.copy(nickname = "Tester", identity = "爸爸", isEdited = true)))
        await(UserRepository.fetchUserData())
        // opened from the main screen's menu
        val main = launch(MainActivity::class.java)
        // Opens the main screen's side menu, where the user info entry sits.
        main.titleBar.onLeftClick()
        idleUntil()
        Screens.draw(main)
        click(main, main.getString(R.string.user_info_title_user_info))
        // Screens.next gives the activity the menu entry started.
        val activity = Screens.next()
        val nickname = views<EditableSettingButton>(activity)[0]
        assertEquals("Tester", nickname.text)
        // nothing changed yet, and a user without an avatar is no change
        assertFalse(Screens.fragment<UserInfoFragment>(activity).hasUnsavedChanges())
        // This change is what makes the page ask before discarding.
        nickname.editText.setText("Tess")

        // With an unsaved change, back opens a dialog instead of leaving.
        activity.onBackPressed()
        idleUntil()
        assertFalse(activity.isFinishing)
        val dialog = activity.fragmentManager.fragments.filterIsInstance<CenterCommonDialog>().single()
        // Cancel closes the dialog and keeps the edits on the page.
        dialog.onCancelClick()

        click(activity, activity.getString(R.string.user_info_button_complete))
        idleUntil { activity.isFinishing }
        val user = await(UserRepository.fetchUserData()).user
        assertEquals("Tess", user.nickname)
        // The identity was not edited, so its old value must survive the update.
        assertEquals("爸爸", user.identity)
    }

    @Test
    fun firstChildIsCreatedWithGenderAndDefaultAvatarThenMainOpens() {
        Accounts.register()
        Accounts.editProfile()
        Accounts.bindRobot()
        // First-create mode: back is refused, and Complete routes to the main screen.
        val activity = open(BabyInfoActivity::class.java, AppRouter.typeFirstCreate)
        pick(views<WheelSelectorSettingButton>(activity)[0], 1)
        // The date is set as text directly, skipping the date picker.
        views<DateSelectorSettingButton>(activity)[0].text = "2019-05-01"
        views<EditableSettingButton>(activity)[0].editText.setText("Lily")
        val complete = Screens.withText(activity, activity.getString(R.string.baby_info_button_complete))
        // Waits for both the default avatar upload and Complete becoming enabled.
        idleUntil { uploadedAvatar(activity).isNotEmpty() && complete.isEnabled }
        // first-create: back does not leave the page
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        complete.performClick()
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
        val child = UserRepository.getFirstProtectedChild()!!
        assertEquals(listOf("Lily", "2019-05-01"), listOf(child.nickname, child.birthday))
        // Gender wheel index 1 is saved as sex 2.
        assertEquals(2, child.sex)
        assertEquals(uploadedAvatar(activity), child.avatar)
    }

    @Test
    fun childIsEditedInPlace() {
        Accounts.register()
        Accounts.editProfile()
        Accounts.addChild(Accounts.bindRobot())
        val main = launch(MainActivity::class.java)
        main.titleBar.onLeftClick()
        idleUntil()
        Screens.draw(main)
        click(main, main.getString(R.string.baby_info_title_baby_info))
        val activity = Screens.next()
        // Only the name is changed; the child has no avatar yet.
        views<EditableSettingButton>(activity)[0].editText.setText("Kiddo")
        // an update needs every field: this child has no avatar yet
        click(activity, activity.getString(R.string.baby_info_button_complete))
        // With the avatar missing, the update is refused with this toast and the page stays open.
        assertEquals("数据不全", Screens.toastText())
        assertFalse(activity.isFinishing)

        // a gender pick gives the child the default picture of that gender
        pick(views<WheelSelectorSettingButton>(activity)[0], 1)
        // The gender pick starts the default avatar's upload, and the test waits for its URL.
        idleUntil { uploadedAvatar(activity).isNotEmpty() }
        click(activity, activity.getString(R.string.baby_info_button_complete))
        idleUntil { activity.isFinishing }
        // The edit updated the one private child rather than adding one.
        val child = await(UserRepository.fetchUserData()).privateChildren!!.single()
        assertEquals(listOf("Kiddo", uploadedAvatar(activity)), listOf(child.nickname, child.avatar))
        assertEquals(2, child.sex)
    }

    @Test
    fun privateChildIsPickedSyncedAndBoundToTheRobot() {
        Accounts.register()
        Accounts.editProfile()
        // A private child with an uploaded avatar is created before any robot is bound, hence the
        // empty robot id.
        val avatar = await(UserRepository.uploadBabyAvatar(File.createTempFile("avatar", ".png")))
        await(UserRepository.createChild("", ChildEntity("", avatar, "Old", 1, "2015-02-03")))
        Accounts.bindRobot()
        // With a private child and a bound robot, routing from splash opens the baby select
        // screen.
        AppRouter.routeFromSplash()
        val select = Screens.next()
        assertTrue(select is BabySelectActivity)

        // the list shows the private child; picking it opens the baby page in sync mode
        val card = views<ChildCardView>(select).single()
        assertEquals("Old", card.child!!.nickname)
        card.performClick()
        val page = Screens.next()
        // The sync button binds the picked child to the robot.
        click(page, page.getString(R.string.baby_info_button_sync))

        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
        // The child now shows up as the robot's first protected child.
        assertEquals("Old", UserRepository.getFirstProtectedChild()!!.nickname)
    }
}
