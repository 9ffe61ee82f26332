/*
 * Drives UserRepository against the stub server after initApp. A phone is registered with the
 * captcha the server issued. The stored token is shown to be sent, and to be cleared by
 * clearUserData and by logout. A wrong password gives ErrorEntity 10002. The robot-ownership and
 * guide-flag rules are checked on hand-built user data. clearUserData after each test leaves the
 * next one signed out.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.await
import ai.ling.luka.app.initApp
import ai.ling.luka.app.repo.entity.DeviceEntity
import ai.ling.luka.app.repo.entity.NetEaseEntity
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.repo.entity.UserEntity
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.LoginEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.stub.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {

    @Before
    fun setUp() = initApp()

    // the app logs in to IM at start when user data is cached; later tests start logged out
    @After
    fun tearDown() = UserRepository.clearUserData()

    @Test
    fun tokenFromRegisterAndLoginIsSentUntilLogoutClearsIt() {
        // 139 plus the last eight digits of nanoTime makes an 11-digit number such as 13912345678,
        // so each run registers a phone the server has not seen.
        val phone = "139" + System.nanoTime().toString().takeLast(8)
        UserRepository.sendCaptcha(CaptchaEntity(phone, 1, "CN")).await().assertNoErrors()
        // lastCaptcha reads back the code the stub server issued for this phone, so registration
        // needs no message delivery.
        UserRepository.register(RegisterEntity(phone, "secret1", StubServer.lastCaptcha(phone)!!, "CN")).await().assertNoErrors()
        UserRepository.fetchUserData().await().assertNoErrors()
        // A freshly registered user has not edited the profile yet.
        assertTrue(UserRepository.needsUserEdit())

        UserRepository.clearUserData()
        assertEquals("", ApiClient.getStoredToken())
        // without the token the server answers 10001, which ends the stream without an ErrorEntity
        assertFalse(UserRepository.fetchUserData().await().errors()[0] is ErrorEntity)

        // A wrong password fails with an ErrorEntity carrying the server's code and message. This
        // differs from the missing-token failure above, which ends the stream with another error
        // type.
        val wrong = UserRepository.login(LoginEntity(phone, "wrong", "CN")).await().errors()[0] as ErrorEntity
        assertEquals(10002 to "Wrong password", wrong.errCode to wrong.message)
        UserRepository.login(LoginEntity(phone, "secret1", "CN")).await().assertNoErrors()
        UserRepository.fetchUserData().await().assertNoErrors()
        UserRepository.logout().await().assertNoErrors()
        // After logout the token is gone again, so the request fails the same way as before login,
        // without an ErrorEntity.
        UserRepository.fetchUserData().await().assertError { it !is ErrorEntity }
    }

    @Test
    fun ownershipAndChildRulesLookAtTheFirstRobot() {
        // Builds user data with a single robot r1 whose owner id and child id come from the
        // arguments; edited sets the user's edited flag.
        fun data(ownerId: String, childId: String, edited: Boolean = true) =
            UserDataEntity(UserEntity("u1", "n", null, null, edited, "u1", "CN", null),
                listOf(DeviceEntity("r1", "udid", childId, ownerId, "acc", "", "", "", "", "", "machi_b")),
                null, null, NetEaseEntity("a", "t"))

        // Null user data is the empty case: there is no user to count as edited and no robot to
        // own.
        UserRepository.userData = null
        assertTrue(UserRepository.needsUserEdit() && UserRepository.hasNoRobots())
        assertFalse(UserRepository.isRobotOwnerWithoutChild())

        // Child id 0 counts as no child. Owner u1 matches user u1, so the owner has no child;
        // owner u2 makes both ownership rules false.
        UserRepository.userData = data("u1", "0")
        assertTrue(UserRepository.isRobotOwnerWithoutChild())
        UserRepository.userData = data("u2", "0")
        assertFalse(UserRepository.isRobotOwnedByUser() || UserRepository.isRobotOwnerWithoutChild())
        UserRepository.userData = data("u1", "c1", edited = false)
        // A real child id c1 clears the owner-without-child rule, while edited false still asks
        // for a profile edit.
        assertTrue(UserRepository.needsUserEdit() && !UserRepository.isRobotOwnerWithoutChild())
    }

    @Test
    fun guidesAreShownUntilMarked() {
        // Assumes the guide flags are unset when the test starts. Marking scan-book use and the
        // bookshelf click leaves the book-capture guide still needed.
        assertTrue(UserRepository.needsScanBookGuide() && !UserRepository.isBookShelfClicked())
        UserRepository.markScanBookUsed()
        UserRepository.markBookShelfClicked()
        assertFalse(UserRepository.needsScanBookGuide() || !UserRepository.isBookShelfClicked())
        assertTrue(UserRepository.needsBookCaptureGuide())
    }
}
