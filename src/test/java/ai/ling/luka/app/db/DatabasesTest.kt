/*
 * Round-trips entities through BookCaptureDb and RecordBookDb after initApp has pointed the app at
 * the stub server. Each lookup depends on its write having finished. So saves are awaited by
 * blocking on the returned stream, or by idling the main looper until the save callbacks have
 * fired.
 */
package ai.ling.luka.app.db

import ai.ling.luka.app.db.entity.RealmRecordBookEntity
import ai.ling.luka.app.initApp
import ai.ling.luka.app.repo.entity.BookCaptureBook
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DatabasesTest {

    @Before
    fun setUp() = initApp()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun capturedBookIsSavedFoundAndDeleted() {
        val book = BookCaptureBook("uuid-1").apply { isbn = "9787000000001"; bookName = "Moon" }
        // blockingFirst waits for the save to complete before findByBookUuid reads it back.
        BookCaptureDb.saveBook(book).blockingFirst()
        assertEquals("Moon", BookCaptureDb.findByBookUuid("uuid-1")!!.single().bookName)
        // The ISBN lookup's value is read only after the main looper has run, so the assertion
        // sees the emitted list.
        val byIsbn = BookCaptureDb.findByIsbn("9787000000001").test()
        idle()
        assertEquals(1, byIsbn.values().last().size)

        assertTrue(BookCaptureDb.deleteBook("uuid-1"))
        assertEquals(0, BookCaptureDb.findByBookUuid("uuid-1")!!.size)
    }

    @Test
    fun recordedBookIsSavedFoundAndDeletedWithCallbacks() {
        val done = mutableListOf<String>()
        RecordBookDb.saveAsync(RealmRecordBookEntity("b1", "u1", "c1", "md5", "100"), { done += "saved" }, { throw it })
        // b2 is saved as a captured picture for the same child. Per the assertion below,
        // findBooksByChildId lists only b1.
        RecordBookDb.saveAsync(RealmRecordBookEntity("b2", "u1", "c1", isCapturePicture = true), { done += "saved" }, { throw it })
        val end = System.currentTimeMillis() + 5000
        // Idles the looper for up to five seconds, until both save callbacks have added to done.
        while (done.size < 2 && System.currentTimeMillis() < end) idle()
        assertEquals(listOf("b1"), RecordBookDb.findBooksByChildId("c1").map { it.id })

        RecordBookDb.deleteById("b1", { done += "deleted" })
        // deleteById's callback has already run when the call returns, so no waiting is needed.
        assertEquals("deleted", done.last())
        assertNull(RecordBookDb.findById("b1"))
    }
}
