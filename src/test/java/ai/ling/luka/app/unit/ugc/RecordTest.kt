package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.Screens
import ai.ling.luka.app.await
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
import ai.ling.luka.app.unit.bookcapture.childAccount
import ai.ling.luka.app.unit.bookcapture.idleUntil
import ai.ling.luka.app.unit.bookcapture.start
import ai.ling.skel.adapter.BaseRecyclerAdapter
import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RecordTest {

    private lateinit var childId: String

    @Before
    fun setUp() {
        childId = childAccount()
    }

    @After
    fun tearDown() = UserRepository.clearUserData()

    @Test
    fun eachPageIsRecordedThenTheBookIsUploaded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val book = BookCaptureBook(UUID.randomUUID().toString()).apply {
            bookId = "rb-" + bookUuid.take(6)
            bookName = "Two pages"
            pictures.add(BookCapturePicture(1))
            pictures.add(BookCapturePicture(2))
        }
        BookCaptureDb.saveBook(book).blockingFirst()
        // the server knows the record book the recording belongs to
        ai.ling.luka.app.repo.BookRepository.uploadBookRecord(ai.ling.luka.app.repo.entity.request.UploadBookInfo(
            childId, "Two pages", "", "", listOf(), book.bookUuid, "", "", "", null)).await().values()[0].let { book.bookId = it.id }
        val activity = start(RecordActivity::class.java, RecordActivity.bookDetailKey to FillBookInfoFragment.createBookInfo(book),
            BookCaptureActivity.bookUuidKey to book.bookUuid)
        val fragment = activity.fragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        assertEquals(true, fragment.isCapture)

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
        assertEquals(book.bookId, ugcs.single { !it.needUpload }.bookId)
        assertFalse(RecordBookDb.findById(book.bookId!!)!!.needUpload)
    }

    @Test
    fun recordingsAreListedDeletedOneByOneAndCleared() {
        listOf("b1", "b2").forEach { RecordRepository.updateVoice(UpdateVoiceEntity(childId, it, "md5$it")).await().assertNoErrors() }
        val activity = start(RecordListActivity::class.java)
        val fragment = activity.fragmentManager.fragments.filterIsInstance<RecordListFragment>().single()
        @Suppress("UNCHECKED_CAST")
        val adapter = RecordListFragment::class.java.getDeclaredField("adapter").apply { isAccessible = true }.get(fragment) as BaseRecyclerAdapter<RecordEntity>
        idleUntil { adapter.itemCount == 2 }

        fun confirm() = (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // a long press on a row deletes that recording
        Screens.idleUntil()
        Screens.find(activity.window.decorView) { (it as? RecordListFragment.RecordItemView)?.cachedData?.bookId == "b2" }!!.performLongClick()
        confirm()
        idleUntil { adapter.itemCount == 1 }
        assertEquals("b1", RecordRepository.getRecords(childId, 1, 12).await().values()[0].single().bookId)

        activity.onClearButtonClick()
        confirm()
        idleUntil { RecordRepository.getRecords(childId, 1, 12).await().values()[0].isEmpty() && adapter.itemCount == 0 }
    }
}
