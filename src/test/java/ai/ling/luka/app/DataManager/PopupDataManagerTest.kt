/*
 * Registers a fresh account and fetches popups through PopupDataManager. It waits on the main
 * looper until the callback has delivered a result. It then expects exactly one popup with a fixed
 * deep-link uri and an absolute image URL. After each test the user data is cleared, so the next
 * test starts logged out.
 */
package ai.ling.luka.app.DataManager

import ai.ling.luka.app.popup.PopupsEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.Screens.idleUntil
import ai.ling.luka.app.Accounts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Popups: GET /app/popups for the signed-in user (the logged-out null is in PbrApplicationTest). */
@RunWith(RobolectricTestRunner::class)
class PopupDataManagerTest {

    @After
    fun logOut() = UserRepository.clearUserData()

    @Test
    fun popupsComeWithTheirImageAndLink() {
        Accounts.register()
        var popups: PopupsEntity? = null
        PopupDataManager.fetchPopups { popups = it }
        idleUntil { popups != null }
        val popup = popups!!.popups.single()
        assertEquals("luka://operation?id=op1&title=Reading%20together", popup.uri)
        assertTrue(popup.imageUrl.startsWith("http") && popup.imageUrl.endsWith("/popups/p1.png"))
    }
}
