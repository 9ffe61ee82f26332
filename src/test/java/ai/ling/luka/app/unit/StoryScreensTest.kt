/*
 * Robolectric tests for the story screens: the story tab on the main screen, a story category, an
 * album and the favourites list. Each test signs up through Reader.signUp, runs on a tall screen
 * and clears user data afterwards. Tests wait for texts to appear, tap rows by their text, then
 * check the extras of the intent started next or the state the server returns for favourites. The
 * album test ties things together: it pushes a track to the robot over IM, adds two tracks to the
 * favourites by choosing them, and deletes one of them from the favourites screen.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.repo.FavoriteRepository
import ai.ling.luka.app.repo.StoryRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.favorite.FavoriteActivity
import ai.ling.luka.app.unit.story.StoryFragment
import ai.ling.luka.app.unit.storyalbum.StoryAlbumActivity
import ai.ling.luka.app.unit.storycategory.StoryCategoryActivity
import ai.ling.luka.app.view.titlebar.MainTabsTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w400dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class StoryScreensTest {

    @Before
    fun setUp() = Reader.signUp()

    // the app logs in to IM at start while user data is stored: later tests start logged out
    @After
    fun tearDown() = UserRepository.clearUserData()

    @Test
    fun storyTabShowsTheHomeAndOpensCategoriesAndAlbums() {
        // mainTab shows the main screen on the given tab and returns that tab's fragment.
        val tab = mainTab<StoryFragment>(MainTabsTitleBar.Tab.LEFT)
        idleUntil { "Songs" in texts(tab.view) && "Nursery Rhymes" in texts(tab.view) }
        // The categories loaded for the home page are kept in StoryRepository, in the order s1,
        // s2, s3.
        assertEquals(listOf("s1", "s2", "s3"), StoryRepository.categories.map { it.id })
        // back from the Books tab, its sets show again
        leaveAndComeBack(tab, MainTabsTitleBar.Tab.RIGHT)
        idleUntil { "Songs" in texts(tab.view) && "Nursery Rhymes" in texts(tab.view) }
        tap(tab.view, "Songs")
        // A category set opens the category screen with its id (Songs is s2); an album opens the
        // album screen (Nursery Rhymes is a3).
        assertEquals("s2", nextStarted()!!.getStringExtra("album_category_id"))
        tap(tab.view, "Nursery Rhymes")
        assertEquals("a3", nextStarted()!!.getStringExtra("album_id"))
    }

    @Test
    fun storyCategoryListsItsAlbums() {
        val root = launch(StoryCategoryActivity::class.java, "album_category_id" to "s1").window.decorView
        idleUntil { "Animal Tales" in texts(root) }
        // Category s1 lists only its own albums: Animal Tales and Bedtime Stories, but not Nursery
        // Rhymes.
        assertTrue("Bedtime Stories" in texts(root) && "Nursery Rhymes" !in texts(root))
        tap(root, "Animal Tales")
        assertEquals(StoryAlbumActivity::class.java.name to "a2", nextStarted()!!.let { it.component!!.className to it.getStringExtra("album_id") })
    }

    @Test
    fun albumTracksGoToTheFavouritesWhichDeleteThem() {
        val album = launch(StoryAlbumActivity::class.java, "album_id" to "a1")
        idleUntil { "Bedtime Stories" in texts(album.window.decorView) }
        // Texts that contain a colon are counted as track rows; album a1 has three.
        val tracks = texts(album.window.decorView).filter { it.contains(":") }.size
        assertEquals(3, tracks)
        // The titles are read from the album detail itself, so the taps below use the same titles
        // and order the screen shows.
        val first = StoryRepository.getStoryAlbumDetail("a1").let { Reader.await(it) }.tracks.map { it.title }
        // a tap pushes a track to the robot, which takes it
        PbrApplication.loginIm(UserRepository.userData!!.netease)
        tap(album.window.decorView, first[0])
        idleUntil { ShadowToast.getLatestToast() != null }
        // the app's toast shows its own view, and one toast is reused: its view holds the text
        assertEquals(album.getString(R.string.story_album_toast_pushed_succeed), ai.ling.luka.app.Screens.toastText())

        // a long press starts choosing, confirm adds the chosen to the favourites, back ends choosing
        tap(album.window.decorView, first[1], long = true)
        tap(album.window.decorView, first[2])
        tap(album.window.decorView, album.getString(R.string.global_common_confirm))
        // Confirming sends both chosen tracks to the server's favourites, which the wait checks by
        // asking the server directly.
        idleUntil { Reader.await(FavoriteRepository.getFavoriteStories()).tracks.size == 2 }
        // Once choosing ends, the confirm button is no longer shown.
        idleUntil { album.getString(R.string.global_common_confirm) !in texts(album.window.decorView) }

        val favourites = launch(FavoriteActivity::class.java)
        val root = favourites.window.decorView
        idleUntil { first[2] in texts(root) && first[1] in texts(root) }
        // A long press starts choosing on the favourites screen; back then cancels choosing
        // instead of closing the screen, which the assertion checks.
        tap(root, first[2], long = true)
        favourites.onBackPressed()
        idleUntil()
        assertTrue(!favourites.isFinishing && favourites.getString(R.string.global_common_confirm) !in texts(root))
        tap(root, first[2], long = true)
        tap(root, favourites.getString(R.string.global_common_confirm))
        idleUntil { first[2] !in texts(root) }
        // Only the third track was deleted, so the second is the only favourite left.
        assertEquals(listOf(first[1]), Reader.await(FavoriteRepository.getFavoriteStories()).tracks.map { it.title })
    }
}
