/*
 * Tests recording a child's picture books: recording each page of a captured book and uploading
 * the result, listing and deleting recordings, recording a book whose pages were captured on
 * another phone, and downloading a recording that another phone has replaced. setUp creates a
 * child account with the bookcapture helpers and keeps its id. Every test checks the server
 * through RecordRepository using that id, and tearDown clears user data. Uploads and downloads
 * finish asynchronously, so each test waits with idleUntil on adapter counts, stored md5s or
 * server lists rather than asserting right after a click.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.Screens
import ai.ling.luka.app.await
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.db.entity.RealmRecordBookEntity
import ai.ling.luka.app.repo.BookCaptureRepository
import ai.ling.luka.app.repo.OssRepository
import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.db.RecordBookDb
import ai.ling.luka.app.repo.RecordRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCapturePicture
import ai.ling.luka.app.repo.entity.RecordEntity
import ai.ling.luka.app.repo.entity.request.UpdateVoiceEntity
import ai.ling.luka.app.unit.bookcapture.BookCaptureActivity
import ai.ling.luka.app.unit.bookcapture.FillBookInfoFragment
import ai.ling.luka.app.unit.bookcapture.bookFromAnotherPhone
import ai.ling.luka.app.unit.bookcapture.childAccount
import ai.ling.luka.app.unit.bookcapture.idleUntil
import ai.ling.luka.app.unit.bookcapture.start
import ai.ling.luka.app.unit.bookcapture.storedBook
import ai.ling.osslibrary.controller.OssController
import ai.ling.skel.adapter.BaseRecyclerAdapter
import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import java.io.File
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RecordTest {

    /**
     * Set again before each test, so every test works on a new child.
     */
    private lateinit var childId: String

    @Before
    fun setUp() {
        childId = childAccount()
    }

    @After
    fun tearDown() = UserRepository.clearUserData()

    @Test
    fun eachPageIsRecordedThenTheBookIsUploaded() {
        // The record screen needs the microphone permission, which is granted on the shadow
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A local book with two pages numbered 1 and 2. Its bookId starts out built from the uuid
        // and is replaced below by the id the server returns.
        val book = BookCaptureBook(UUID.randomUUID().toString()).apply {
            bookId = "rb-" + bookUuid.take(6)
            bookName = "Two pages"
            pictures.add(BookCapturePicture(1))
            pictures.add(BookCapturePicture(2))
        }
        // blockingFirst waits for the save, so the book is stored before the activity opens it by
        // its uuid.
        BookCaptureDb.saveBook(book).blockingFirst()
        // the server knows the record book the recording belongs to
        ai.ling.luka.app.repo.BookRepository.uploadBookRecord(ai.ling.luka.app.repo.entity.request.UploadBookInfo(
            childId, "Two pages", "", "", listOf(), book.bookUuid, "", "", "", null)).await().values()[0].let { book.bookId = it.id }
        val activity = start(RecordActivity::class.java, RecordActivity.bookDetailKey to FillBookInfoFragment.createBookInfo(book),
            BookCaptureActivity.bookUuidKey to book.bookUuid)
        val fragment = activity.fragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        // The book comes from a capture rather than from the server list.
        assertEquals(true, fragment.isCapture)

        // Per page: start, put the sound in the page's file, stop (which leaves the screen in the
        // listen state), then go to the next page. After the second page the book is uploaded and
        // the activity finishes.
        repeat(2) {
            fragment.startOrStopRecording()
            // the microphone's sound, as the recorder would have written it
            fragment.pageFile().writeBytes(ByteArray(500) { n -> (n * 7).toByte() })
            fragment.startOrStopRecording()
            assertEquals(fragment.stateListen, fragment.recordState)
            fragment.nextButton.performClick()
        }

        idleUntil { activity.isFinishing }
        val ugcs = RecordRepository.getRecords(childId, 1, 12).await().values()[0]
        // Exactly one record on the server no longer needs upload, and it carries the id the
        // server gave the book.
        assertEquals(book.bookId, ugcs.single { !it.needUpload }.bookId)
        // The local record entry is marked as uploaded too.
        assertFalse(RecordBookDb.findById(book.bookId!!)!!.needUpload)
    }

    @Test
    fun recordingsAreListedDeletedOneByOneAndCleared() {
        // Two recordings, b1 and b2, are created on the server with md5 strings before the list
        // opens.
        listOf("b1", "b2").forEach { RecordRepository.updateVoice(UpdateVoiceEntity(childId, it, "md5$it")).await().assertNoErrors() }
        val activity = start(RecordListActivity::class.java)
        val fragment = activity.fragmentManager.fragments.filterIsInstance<RecordListFragment>().single()
        @Suppress("UNCHECKED_CAST")
        val adapter = RecordListFragment::class.java.getDeclaredField("adapter").apply { isAccessible = true }.get(fragment) as BaseRecyclerAdapter<RecordEntity>
        idleUntil { adapter.itemCount == 2 }

        // Both deleting and clearing ask first, and this presses the positive button of the latest
        // dialog.
        fun confirm() = (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // a long press on a row deletes that recording
        Screens.idleUntil()
        // Finds the row whose bound data is b2, so the deletion targets a known recording.
        Screens.find(activity.window.decorView) { (it as? RecordListFragment.RecordItemView)?.cachedData?.bookId == "b2" }!!.performLongClick()
        confirm()
        idleUntil { adapter.itemCount == 1 }
        assertEquals("b1", RecordRepository.getRecords(childId, 1, 12).await().values()[0].single().bookId)

        // Clearing also asks for confirmation. The wait then needs both the server list and the
        // adapter to be empty.
        activity.onClearButtonClick()
        confirm()
        idleUntil { RecordRepository.getRecords(childId, 1, 12).await().values()[0].isEmpty() && adapter.itemCount == 0 }
    }

    @Test
    fun aBookCapturedOnAnotherPhoneIsRecordedOnceItsPagesAreDownloaded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The book exists only on the server. fetchBooks stores it locally, so storedBook can find
        // it by uuid.
        val uuid = bookFromAnotherPhone(childId)
        BookCaptureRepository.fetchBooks(childId, 1).await().assertNoErrors()
        val activity = start(RecordActivity::class.java, RecordActivity.bookDetailKey to FillBookInfoFragment.createBookInfo(storedBook(uuid)),
            BookCaptureActivity.bookUuidKey to uuid)
        val fragment = activity.fragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        // The fragment downloads the book's single page, and its image path must point to a file
        // that exists.
        idleUntil { fragment.pages.size == 1 }
        assertTrue(File(fragment.pages.single().imageUrl).exists())
        // Nothing has been recorded yet, so the screen waits to start.
        assertEquals(fragment.stateStart, fragment.recordState)
    }

    @Test
    fun aRecordingMadeOnAnotherPhoneIsDownloaded() {
        // this phone recorded b1 once; another phone has recorded it again since
        RecordBookDb.getRealm().executeTransaction { it.copyToRealmOrUpdate(RealmRecordBookEntity("b1", UserRepository.user!!.userId, childId, "old", "1")) }
        val sound = ByteArray(500) { n -> (n * 3).toByte() }
        // A page folder holding 1.aac is zipped as book_b1.zip next to it, which is the layout the
        // download unpacks.
        val pages = java.nio.file.Files.createTempDirectory("book_b1").toFile().apply { File(this, "1.aac").writeBytes(sound) }
        val zip = File(pages.parentFile, "book_b1.zip").also { BookCacheFiles.zipFolder(pages.path, it.path, false) }
        // The OSS client is set up with the child's credentials before the zip is uploaded. The
        // server is then told the zip's md5.
        OssController.initOssClient(RuntimeEnvironment.getApplication(), OssRepository.getOss(childId).await().values()[0])
        OssController.uploadFile("", zip)
        RecordRepository.updateVoice(UpdateVoiceEntity(childId, "b1", BookCacheFiles.computeMd5(zip))).await().assertNoErrors()

        val activity = start(RecordListActivity::class.java)
        // Waits until a row has filled its status text before tapping it.
        idleUntil { Screens.find(activity.window.decorView) { it is RecordListFragment.RecordItemView && it.statusView.text.isNotEmpty() } != null }
        Screens.find(activity.window.decorView) { it is RecordListFragment.RecordItemView }!!.performClick()
        // The download is done when the stored md5 matches the zip's. The unpacked page must then
        // equal the uploaded bytes, and nothing may be left in the download list.
        idleUntil { RecordBookDb.findById("b1")!!.md5 == BookCacheFiles.computeMd5(zip) }
        assertArrayEquals(sound, File(BookCacheFiles.getBookDir("b1"), "1.aac").readBytes())
        assertTrue(RecordRepository.getDownloadList().orEmpty().isEmpty())
    }
}
