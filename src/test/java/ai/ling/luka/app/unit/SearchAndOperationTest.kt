/*
 * Robolectric tests for the search screen (books, stories and albums), the operation page and the
 * URI dispatcher. Each test signs up through Reader.signUp and clears user data afterwards. The
 * search helper opens SearchActivity with a type extra, types the keyword into the title bar's
 * field, fires the keyboard's search action and idles. Tests then poll for expected texts, tap
 * rows by their text and check the intent started next through nextStarted. All of these helpers
 * come from the package.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.R
import ai.ling.luka.app.manager.AudioMediaManagerSingleton
import ai.ling.luka.app.manager.LukaUriDispatcher
import ai.ling.luka.app.unit.bookdetail.BookDetailActivity
import ai.ling.luka.app.unit.operation.OperationActivity
import ai.ling.luka.app.unit.operation.opIdKey
import ai.ling.luka.app.unit.search.SearchActivity
import ai.ling.luka.app.unit.search.SearchIntents
import ai.ling.luka.app.unit.storyalbum.StoryAlbumActivity
import ai.ling.luka.app.view.titlebar.SearchTitleBar
import android.content.Intent
import android.view.inputmethod.EditorInfo
import ai.ling.luka.app.repo.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * A tall 400×1600dp screen, so that more rows of each list are laid out and can be found by text.
 */
@Config(qualifiers = "w400dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class SearchAndOperationTest {

    @Before
    fun setUp() = Reader.signUp()

    // the app logs in to IM at start while user data is stored: later tests start logged out
    @After
    fun tearDown() = UserRepository.clearUserData()

    /**
     * Returns the controller rather than the activity, so a test can pause the screen later.
     */
    private fun search(type: String, keyword: String): ActivityController<SearchActivity> {
        val screen = Robolectric.buildActivity(SearchActivity::class.java,
            Intent(app, SearchActivity::class.java).putExtra(SearchIntents.KEY, type)).setup()
        (screen.get().titleBar as SearchTitleBar).editText.apply { setText(keyword); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        idleUntil()
        return screen
    }

    @Test
    fun booksFoundByKeywordOpenTheirDetail() {
        val root = search(SearchIntents.VALUE, "moon").get().window.decorView
        idleUntil { "Goodnight Moon" in texts(root) }
        // Only matching titles are listed: "moon" brings up "Goodnight Moon" but not "The Snowy
        // Day".
        assertFalse("The Snowy Day" in texts(root))
        tap(root, "Goodnight Moon")
        // A tapped book row opens BookDetailActivity with the book's id in the "book_id" extra.
        assertEquals(BookDetailActivity::class.java.name to "b2", nextStarted()!!.let { it.component!!.className to it.getStringExtra("book_id") })

        // A keyword that matches nothing shows the no-result hint instead of a list.
        val none = search(SearchIntents.VALUE, "zebra").get()
        idleUntil { none.getString(R.string.search_hint_no_result) in texts(none.window.decorView) }
    }

    @Test
    fun storiesFoundByKeywordPlayAndOpen() {
        val controller = search(SearchIntents.extraValue(), "animal")
        val screen = controller.get()
        val root = screen.window.decorView
        idleUntil { "Animal 2" in texts(root) }
        // ShadowMediaPlayer needs media info for any data source it is given; this provider
        // reports a duration of 210,000 ms and no preparation delay for every source, so playback
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(210_000, 0) }
        tap(root, "Animal 2")
        assertTrue(AudioMediaManagerSingleton.isPlaying())
        // the albums tab
        tap(root, screen.getString(R.string.search_button_album))
        idleUntil { "Animal Tales" in texts(root) }
        tap(root, "Animal Tales")
        assertEquals(StoryAlbumActivity::class.java.name to "a2", nextStarted()!!.let { it.component!!.className to it.getStringExtra("album_id") })
        // leaving the screen stops the track
        controller.pause()
        assertFalse(AudioMediaManagerSingleton.isPlaying())
    }

    @Test
    fun operationPageShowsItsComponentsByType() {
        val root = launch(OperationActivity::class.java, opIdKey to "op1").window.decorView
        idleUntil { "Reading together" in texts(root) }
        // dropWhile removes every text that comes before the page title, so the list that remains
        // holds the components' texts in screen order.
        assertEquals(listOf("Reading together", "Stub editors", "Ten minutes of reading a day builds a habit."),
            texts(root).dropWhile { it != "Reading together" })
    }

    @Test
    fun urisOpenTheAppsPagesAndWebPages() {
        assertTrue(LukaUriDispatcher.dispatch(app, "luka://operation?id=op1&title=Hello"))
        nextStarted()!!.let { assertEquals(listOf(OperationActivity::class.java.name, "op1", "Hello"),
            listOf(it.component!!.className, it.getStringExtra(opIdKey), it.getStringExtra("title"))) }
        // An https link opens the in-app web page, with the URL passed in the "key_url" extra.
        assertTrue(LukaUriDispatcher.dispatch(app, "https://example.org/a"))
        assertEquals("https://example.org/a", nextStarted()!!.getStringExtra("key_url"))
        assertFalse(LukaUriDispatcher.dispatch(app, "luka://nowhere?id=1"))
        // getTitle looks the URI up in the given route table; for the operation route the title is
        // "OperationActivity".
        assertEquals("OperationActivity", LukaUriDispatcher.getTitle("luka://operation?id=1", LukaUriDispatcher.routes))
    }
}
