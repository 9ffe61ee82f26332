/*
 * Runs the book screens under Robolectric against the stub server's book data, after
 * Reader.signUp, and clears user data after each test. The book tab's home sections and the
 * screens its taps start are checked first. Then come category paging, syncing a book to the
 * child's shelf from its detail, the bookshelf with its scan guide, and the reading statistics.
 * Started screens are checked through their intents' class names and extras, not run.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.book.BookFragment
import ai.ling.luka.app.unit.bookcategory.BookCategoryActivity
import ai.ling.luka.app.unit.bookcategory.BookCategoryFragment
import ai.ling.luka.app.unit.bookcategory.RecommendBookListActivity
import ai.ling.luka.app.unit.bookdetail.BookDetailActivity
import ai.ling.luka.app.unit.bookshelf.BookShelfActivity
import ai.ling.luka.app.unit.bookstatistics.BookStatisticsActivity
import ai.ling.luka.app.unit.bookstatistics.BookStatisticsFragment
import ai.ling.luka.app.unit.search.SearchActivity
import ai.ling.luka.app.repo.entity.request.SyncToDeviceEntity
import ai.ling.luka.app.view.BookStatisticsEntranceHeader
import ai.ling.luka.app.view.item.BannerView
import ai.ling.repo.FileCache
import ai.ling.stub.server.StubServer
import android.widget.ImageView
import ai.ling.luka.app.view.titlebar.MainTabsTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

// a tall screen, so that the lists lay out all their rows
@Config(qualifiers = "w400dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class BookScreensTest {

    @Before
    fun setUp() = Reader.signUp()

    // the app logs in to IM at start while user data is stored: later tests start logged out
    @After
    fun tearDown() = UserRepository.clearUserData()

    @Test
    fun bookTabShowsTheHomeAndDispatchesItsTaps() {
        // The book tab is the RIGHT tab of MainTabsTitleBar.
        val tab = mainTab<BookFragment>(MainTabsTitleBar.Tab.RIGHT)
        // Waits for both a set title and a book title, so the home data has arrived.
        idleUntil { "Bedtime" in texts(tab.view) && "The Little Red Hen" in texts(tab.view) }
        // The categories are also kept in BookRepository.bookTypes, c1 to c3 in that order.
        assertEquals(listOf("c1", "c2", "c3"), BookRepository.bookTypes.map { it.categoryId })
        // back from the Stories tab, its sets show again
        leaveAndComeBack(tab, MainTabsTitleBar.Tab.LEFT)
        idleUntil { "Bedtime" in texts(tab.view) && "The Little Red Hen" in texts(tab.view) }

        // a banner opens the page its uri names: b1's detail or topic t2's books
        views(views(tab.view).filterIsInstance<BannerView>().single()).first { it is ImageView && it.hasOnClickListeners() }.performClick()
        // Either banner target is accepted, since this test does not fix which banner image is
        // found first.
        nextStarted()!!.let {
            val page = it.component!!.className to (it.getStringExtra("book_id") ?: it.getStringExtra(RecommendBookListActivity.EXTRA_TOPIC_ID))
            assertTrue(page.toString(), page == (BookDetailActivity::class.java.name to "b1") || page == (RecommendBookListActivity::class.java.name to "t2"))
        }
        // A category title opens BookCategoryActivity with that category's id; Nature is c2.
        tap(tab.view, "Nature")
        nextStarted()!!.let { assertEquals(BookCategoryActivity::class.java.name to "c2", it.component!!.className to it.getStringExtra("book_category_id")) }
        // A book cell opens its detail by book id; Goodnight Moon is b2.
        tap(tab.view, "Goodnight Moon")
        nextStarted()!!.let { assertEquals(BookDetailActivity::class.java.name to "b2", it.component!!.className to it.getStringExtra("book_id")) }
        views(tab.view).first { it is ai.ling.luka.app.view.SearchBtn }.performClick()
        assertEquals(SearchActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun categoryListPagesThroughTheBooksOfItsCategory() {
        // Only the books of category c3 show; Goodnight Moon must not appear among them.
        val screen = launch(BookCategoryActivity::class.java, "book_category_id" to "c3")
        idleUntil { "The Snowy Day" in texts(screen.window.decorView) }
        assertTrue("Goodnight Moon" !in texts(screen.window.decorView))
        // the next page is empty: the two books stay
        val list = screen.fragmentManager.fragments.filterIsInstance<BookCategoryFragment>().single()
        list.onNextPage()
        idleUntil()
        // Sleeps and idles again, so a page answer that arrives after the first idle is applied
        // before the count.
        Thread.sleep(300); idleUntil()
        // Each of the two titles shows once: the empty next page neither drops nor repeats the
        // rows.
        assertEquals(2, texts(screen.window.decorView).count { it == "Where the Wild Things Are" || it == "The Snowy Day" })
    }

    @Test
    fun bookDetailSyncsTheChosenVoiceToTheBookshelf() {
        val screen = launch(BookDetailActivity::class.java, "book_id" to "b1")
        val root = screen.window.decorView
        idleUntil { "The Little Red Hen" in texts(root) && "English" in texts(root) }
        // Tapping the English voice syncs the book to the child's shelf, which is polled through
        // the repository rather than the screen.
        tap(root, "English")
        val childId = UserRepository.getFirstProtectedChild()!!.id
        idleUntil { Reader.await(BookRepository.getBookshelves(childId, 1)).isNotEmpty() }
        assertEquals("b1", Reader.await(BookRepository.getBookshelves(childId, 1)).single().id)
    }

    @Test
    fun bookshelfListsTheShelvedBooksAndOpensThem() {
        val childId = UserRepository.getFirstProtectedChild()!!.id
        // Puts b1 and b4 on the child's shelf through the repository before the screen is
        // launched.
        listOf("b1", "b4").forEach { Reader.await(BookRepository.syncDevice(childId, SyncToDeviceEntity(it, "original", null))) }
        // the guide flag is the app's, shared by the tests: it starts unset and is left so
        FileCache.getDefault().remove("is_first_use_scan_book")
        val shelf = launch(BookShelfActivity::class.java)
        val root = shelf.window.decorView
        idleUntil { "Guess How Much I Love You" in texts(root) && "The Little Red Hen" in texts(root) }
        // the reading statistics entry heads the list
        assertTrue(views(root).any { it is BookStatisticsEntranceHeader && it.isShown })
        tap(root, "The Little Red Hen")
        assertEquals(BookDetailActivity::class.java.name to "b1", nextStarted()!!.let { it.component!!.className to it.getStringExtra("book_id") })
        // the scan guide shows once: dismissed, it stays away
        shadowOf(app).latestPopupWindow!!.dismiss()
        assertFalse(UserRepository.needsScanBookGuide())
        // Removes the flag again so that it is back to unset before the scan button is tapped.
        FileCache.getDefault().remove("is_first_use_scan_book")
        // The scan button is picked as a shown, clickable image whose parent is a RelativeLayout.
        views(root).first { it is ImageView && it.isShown && it.hasOnClickListeners() && it.parent is android.widget.RelativeLayout }.performClick()
        assertEquals("ai.ling.luka.app.unit.scanbook.ScanBookActivity", nextStarted()!!.component!!.className)
    }

    @Test
    fun statisticsShowTheReadingsOfTheRobot() {
        // Three readings: b3 twice for 600 each and b1 once for 60. That makes 1260 seconds, shown
        // as 21 min, with 2 books and 3 readings.
        StubServer.robotReadsBook(Reader.udid, "b3", 600)
        StubServer.robotReadsBook(Reader.udid, "b3", 600)
        StubServer.robotReadsBook(Reader.udid, "b1", 60)
        val fragment = launch(BookStatisticsActivity::class.java).fragmentManager.fragments.filterIsInstance<BookStatisticsFragment>().single()
        val root = fragment.view
        // Waits for the total time and both rows of the day's list.
        idleUntil { "21 min" in texts(root) && fragment.dayBooks.childCount == 2 }
        // books read, times read, the time in minutes, each labelled; the board in order of reading times
        assertEquals(listOf("2", "Books read", "3", "Times read", "21 min", "Reading time"), texts(root).take(6))
        // b3, The Very Hungry Caterpillar, has two readings, so it ranks above b1 with one.
        assertTrue(texts(root).indexOf("The Very Hungry Caterpillar  ×2") < texts(root).indexOf("The Little Red Hen  ×1"))
        // a tap on the day keeps its books listed
        val shown = fragment.dayBooks.getChildAt(0)
        fragment.days.getChildAt(0).performClick()
        // The tap rebuilds the day's list, so the wait is for a new first row before the titles
        // are compared.
        idleUntil { fragment.dayBooks.getChildAt(0) !== shown }
        assertEquals(listOf("The Very Hungry Caterpillar  ×2", "The Little Red Hen  ×1"), texts(fragment.dayBooks))
    }
}
