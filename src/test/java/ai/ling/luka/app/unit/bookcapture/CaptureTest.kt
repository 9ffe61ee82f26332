/*
 * Robolectric tests for capturing picture books: taking the cover, capturing and editing pages,
 * filling in the book's info, and the list that merges local and server books. The top-level
 * helpers make a fresh account with a robot and a child, start activities with extras, read stored
 * books, and build a book as another phone would upload it. Every test gets a new account in setUp
 * and waits for background work with idleUntil, which runs the main looper until a condition
 * holds. Books are saved in BookCaptureDb, which the assertions read back after each step. Private
 * views and methods of the fragments are reached through reflection.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.Screens
import ai.ling.luka.app.await
import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.initApp
import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.repo.OssRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCaptureContent
import ai.ling.luka.app.repo.entity.PictureItem
import ai.ling.luka.app.view.dialog.DownloadBookCaptureImageDialog
import ai.ling.osslibrary.controller.OssController
import ai.ling.osslibrary.entity.OssEntity
import ai.ling.repo.util.JsonUtils
import java.io.File
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.repo.entity.captureStatusCapturing
import ai.ling.luka.app.repo.entity.captureStatusNoInfo
import ai.ling.luka.app.repo.entity.captureStatusNoRecord
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.luka.app.repo.entity.request.UploadBookInfo
import ai.ling.luka.app.unit.ugc.RecordActivity
import ai.ling.repo.FileCache
import ai.ling.stub.server.StubServer
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (background work posts back to it). */
fun idleUntil(condition: () -> Boolean) {
    // The wait gives up after 15 seconds; the final assertion then fails with "timed out".
    val end = System.currentTimeMillis() + 15_000
    while (!condition() && System.currentTimeMillis() < end) {
        // Work done on background threads posts its results to the main looper, so the looper is
        // idled on each pass and the thread sleeps 10 ms to let those threads move on.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("timed out", condition())
}

/** A fresh account with a robot and a child, as the capture screens need. */
fun childAccount(): String {
    initApp()
    // "137" plus the last eight digits of nanoTime gives an 11-digit number that differs on every
    // call, for example 13712345678, so each test registers a new account.
    val phone = "137" + System.nanoTime().toString().takeLast(8)
    UserRepository.sendCaptcha(CaptchaEntity(phone, 1, "CN")).await()
    // The stub server keeps the captcha it sent, so registering does not need a real SMS.
    UserRepository.register(RegisterEntity(phone, "abc123", StubServer.lastCaptcha(phone)!!, "CN")).await()
    UserRepository.fetchUserData().await()
    // Binding a robot is done as the robot itself would do it: by reading the QR with the user's
    // token.
    val robot = StubServer.robotReadsQr(FileCache.getDefault().getString("token"), "robot-$phone")
    UserRepository.createChild(robot, ChildEntity("", "", "Kid", 1, "2016-01-01")).await()
    // User data is fetched again after the child is created, so that CurrentChild holds it.
    UserRepository.fetchUserData().await()
    return CurrentChild.child!!.id
}

fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, Any>): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), type)
    // Only Serializable values are put into the intent; any other value is skipped. Strings and
    // Booleans qualify.
    extras.forEach { (k, v) -> if (v is java.io.Serializable) intent.putExtra(k, v) }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/**
 * The first stored record for the given book uuid.
 */
fun storedBook(uuid: String) = BookCaptureDb.findByBookUuid(uuid).first()

/**
 * A book captured on another phone: its page image (zipped) and the content list uploaded under
 * their MD5 as that phone does, and its record book on the server; nothing of it on this phone.
 */
fun bookFromAnotherPhone(childId: String): String {
    val uuid = UUID.randomUUID().toString()
    val page = UUID.randomUUID().toString()
    // Images go into a temporary folder; the zip and the JSON are written next to it, in its
    // parent folder.
    val images = java.nio.file.Files.createTempDirectory("images").toFile()
    File(images, "$page.jpg").outputStream().use {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 120, 200)) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }
    // The folder with the single page image is zipped, and its MD5 is recorded in the content JSON
    // below.
    val zip = File(images.parentFile, "$uuid.zip").also { BookCacheFiles.zipFolder(images.path, it.path, false) }
    val content = File(images.parentFile, "$uuid.json").apply { writeText(JsonUtils.gson.toJson(BookCaptureContent(BookCacheFiles.computeMd5(zip),
        listOf(PictureItem(page, listOf(4, 4, 60, 4, 60, 44, 4, 44), BookCacheFiles.computeMd5(File(images, "$page.jpg"))))))) }
    // The OSS credentials and paths for this child's captured books come from the server.
    val oss = OssRepository.getBookCaptureOss(childId).await().values()[0]
    OssController.initOssClient(RuntimeEnvironment.getApplication(), OssEntity(oss.accesskeysecret, oss.accesskeyid, oss.expiration, oss.securitytoken, oss.endpoint, oss.bucket))
    // Both files are stored under keys made from the path and the file's MD5, which is how the
    // book record refers to them.
    OssController.uploadObject("${oss.recordBookImagePath}${BookCacheFiles.computeMd5(zip)}.zip", zip)
    OssController.uploadObject("${oss.recordBookContentJsonPath}${BookCacheFiles.computeMd5(content)}.json", content)
    // The record holds the book uuid and both MD5s and nothing else, so this phone can only get
    // the pages through a download.
    BookRepository.uploadBookRecord(UploadBookInfo(childId, "From another phone", "", "", listOf(), uuid, "",
        BookCacheFiles.computeMd5(zip), BookCacheFiles.computeMd5(content), null)).await().assertNoErrors()
    return uuid
}

@RunWith(RobolectricTestRunner::class)
class CaptureTest {

    private lateinit var childId: String

    @Before
    fun setUp() {
        childId = childAccount()
    }

    @After
    fun tearDown() = UserRepository.clearUserData()

    /**
     * A 64×48 frame filled with a single colour stands in for a camera picture.
     */
    private fun frame() = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 40)) }

    @Test
    fun coverIsUploadedCheckedAndOpensANewBook() {
        val activity = start(BookCaptureActivity::class.java, BookCaptureActivity.INTENT_EXTRA_CHILD_ID to childId)
        val fragment = activity.fragmentManager.fragments.filterIsInstance<TakeBookCoverFragment>().single()
        // the frozen preview frame is where the camera's picture enters
        (field(fragment, "previewView") as ImageView).setImageBitmap(frame())
        (field(fragment, "uploadView") as ImageView).performClick()

        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val uuid = shadowOf(activity).nextStartedActivity.getStringExtra(BookCaptureActivity.INTENT_EXTRA_BOOK_UUID)
        // The cover creates a local book for this child in the capturing state, and the screen
        // closes after opening the next one.
        assertEquals(childId to captureStatusCapturing, storedBook(uuid).let { it.childId to it.captureStatus })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pagesAreCroppedEditedSavedAndUploadedWithTheBook() {
        val uuid = UUID.randomUUID().toString()
        // blockingFirst waits until the book is saved before the activity reads it.
        BookCaptureDb.saveBook(BookCaptureBook(uuid).apply { childId = this@CaptureTest.childId }).blockingFirst()
        val activity = start(BookCaptureActivity::class.java, BookCaptureActivity.INTENT_EXTRA_BOOK_UUID to uuid)
        val hint = activity.fragmentManager.fragments.filterIsInstance<BookCapturePrepareHintFragment>().single()
        // Four seconds of looper time let the hint's delayed steps run before the ready button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        hint.readyButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.fragmentManager.fragments.filterIsInstance<BookCaptureFragment>().single()

        // the contour found in a preview frame is drawn scaled onto the preview
        Screens.idleUntil()
        // The contour in the 64×48 frame runs from (16,12) to (48,36), that is a quarter to three
        // quarters of each side; scaled to the view, the first and third corners become (w/4, h/4)
        // and (3w/4, 3h/4), which are indexes 0, 1, 4 and 5 of the points.
        fragment.cameraView.onDecodeResult(64, 48, intArrayOf(16, 12, 48, 12, 48, 36, 16, 36))
        val (w, h) = fragment.cameraView.run { width to height }
        assertEquals(listOf(w / 4, h / 4, w * 3 / 4, h * 3 / 4), fragment.rectView.points.toList().slice(listOf(0, 1, 4, 5)))

        // a taken frame is cropped along its contour by the native CV stand-in
        fragment.cameraView.cropPicture(frame(), intArrayOf(4, 4, 60, 4, 60, 44, 4, 44))
        // Cropping saves one page to the stored book, which enables the finish button.
        idleUntil { storedBook(uuid).pictures.size == 1 }
        assertTrue(fragment.finishButton.isEnabled)

        // edited: its top left corner is dragged to the picture's corner and the page cropped again
        fragment.takePictureView.performClick()
        Screens.click(activity, "Edit")
        // Maps the picture's points (4,4) and (0,0) to view coordinates: at[0..1] is where the
        // drag starts, at the corner, and at[2..3] is where it ends, at the picture's top left.
        val at = floatArrayOf(4f, 4f, 0f, 0f).also { fragment.editImageView.imageMatrix.mapPoints(it) }
        listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 2, MotionEvent.ACTION_UP to 2).forEach { (action, i) ->
            fragment.editImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[i], at[i + 1], 0))
        }
        fragment.editConfirmButton.performClick()
        // After the page is cropped again, its first anchor point is at (0,0).
        idleUntil { storedBook(uuid).pictures.single().cvAnchorPoints.first().let { it.x == 0 && it.y == 0 } }
        // the bar's finish button answers a finger on the screen
        touch(activity, fragment.finishButton)

        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(FillBookInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val book = storedBook(uuid)
        assertEquals(captureStatusNoInfo, book.captureStatus)
        // The cover name ends in .jpg, and both MD5s are 32 hex characters long.
        assertTrue(listOf(book.coverName, book.imageZipMd5, book.contentJsonMd5).toString(), book.coverName.endsWith(".jpg") && book.imageZipMd5.length == 32 && book.contentJsonMd5.length == 32)
    }

    /** A finger's tap at the view's centre, sent through the window as the screen gets it. */
    private fun touch(activity: Activity, view: android.view.View) {
        // The view's position in the window plus half its width and height gives its centre, where
        // both the down and up events are sent.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
    }

    private fun capturedBook(): BookCaptureBook {
        val book = BookCaptureBook(UUID.randomUUID().toString()).apply {
            childId = this@CaptureTest.childId
            // A book in the no-info state with a cover is what the info screen expects to find.
            captureStatus = captureStatusNoInfo
            coverName = "c0ffee.jpg"
        }
        BookCaptureDb.saveBook(book).blockingFirst()
        return book
    }

    @Test
    fun bookInfoCreatesTheRecordBookThenUpdatesIt() {
        val book = capturedBook()
        val activity = start(FillBookInfoActivity::class.java, BookCaptureActivity.EXTRA_BOOK_ID to book.bookUuid)
        val fragment = activity.fragmentManager.fragments.filterIsInstance<FillBookInfoFragment>().single()
        val tags = field(fragment, "tagGroup") as RadioGroup
        // The screen is ready when its five tags have loaded; the name is empty because the book
        // has none yet.
        idleUntil { tags.childCount == 5 && (field(fragment, "nameInput") as EditText).text.isEmpty() }
        (field(fragment, "nameInput") as EditText).setText("Our garden")
        (tags.getChildAt(1) as RadioButton).isChecked = true
        // save is private, so it is called through reflection, as the screen's own button would
        // call it.
        fragment.javaClass.getDeclaredMethod("save").apply { isAccessible = true }.invoke(fragment)

        // bookId is filled in once the server has created the record book.
        idleUntil { storedBook(book.bookUuid).bookId?.isNotEmpty() == true }
        val created = storedBook(book.bookUuid)
        // The tag at index 1 is stored as "Family", and the book moves to the no-record state.
        assertEquals(listOf("Our garden", "Family"), listOf(created.bookName, created.bookTags.single().string))
        assertEquals(captureStatusNoRecord, created.captureStatus)

        val edit = start(FillBookInfoActivity::class.java, BookCaptureActivity.EXTRA_BOOK_ID to book.bookUuid,
            FillBookInfoActivity.EXTRA_EDIT_BOOK_INFO to true)
        val editor = edit.fragmentManager.fragments.filterIsInstance<FillBookInfoFragment>().single()
        idleUntil { (field(editor, "nameInput") as EditText).text.toString() == "Our garden" }
        (field(editor, "nameInput") as EditText).setText("Our big garden")
        editor.javaClass.getDeclaredMethod("save").apply { isAccessible = true }.invoke(editor)
        idleUntil { edit.isFinishing }
        // The first page of the child's books, fetched from the server, proves that the edit was
        // sent there.
        val server = BookRepository.run { ai.ling.luka.app.repo.BookCaptureRepository.fetchBooks(childId, 1) }.await().values()[0]
        assertEquals("Our big garden", server.single { it.bookUuid == book.bookUuid }.bookName)
    }

    @Test
    fun listMergesServerRecordBooksWithLocalOnesAndOpensATappedOne() {
        val local = capturedBook()
        val serverUuid = UUID.randomUUID().toString()
        BookRepository.uploadBookRecord(UploadBookInfo(childId, "From server", "", "", listOf("Animals"), serverUuid,
            "", "", "", null)).await().assertNoErrors()

        val activity = start(CaptureListActivity::class.java)
        val fragment = activity.fragmentManager.fragments.filterIsInstance<CaptureListFragment>().single()
        @Suppress("UNCHECKED_CAST")
        val adapter = field(fragment, "adapter") as ai.ling.skel.adapter.BaseRecyclerAdapter<BookCaptureBook>
        // The list shows two books: the local one and the server's one.
        idleUntil { adapter.itemCount == 2 }
        assertEquals(setOf(local.bookUuid, serverUuid), adapter.items.map { it.bookUuid }.toSet())
        // the server's book is kept locally from now on
        assertEquals("From server", storedBook(serverUuid).bookName)

        // a tap on its row opens that book
        Screens.click(activity, "From server")
        // A tapped row starts the next screen with the book's uuid in EXTRA_BOOK_ID.
        assertEquals(serverUuid, shadowOf(activity).nextStartedActivity?.getStringExtra(BookCaptureActivity.EXTRA_BOOK_ID))
    }

    @Test
    fun aBookCapturedOnAnotherPhoneOpensWithItsPagesDownloaded() {
        val uuid = bookFromAnotherPhone(childId)
        val list = start(CaptureListActivity::class.java)
        val fragment = list.fragmentManager.fragments.filterIsInstance<CaptureListFragment>().single()
        @Suppress("UNCHECKED_CAST")
        val adapter = field(fragment, "adapter") as ai.ling.skel.adapter.BaseRecyclerAdapter<BookCaptureBook>
        idleUntil { adapter.itemCount == 1 }
        Screens.click(list, "From another phone")

        // the server gives the book's image zip, which the capture screen downloads
        idleUntil { shadowOf(list).peekNextStartedActivity() != null }
        // The capture screen is built from the intent the list started, then told which book to
        // open.
        val activity = Robolectric.buildActivity(BookCaptureActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        activity.startCapture(uuid)
        shadowOf(Looper.getMainLooper()).idle()
        // The download dialog shows while the page images are fetched.
        assertTrue(activity.fragmentManager.fragments.any { it is DownloadBookCaptureImageDialog })
        // Once the download is done, the dialog is gone and the book has its single page.
        idleUntil { storedBook(uuid).pictures.size == 1 && activity.fragmentManager.fragments.none { it is DownloadBookCaptureImageDialog } }
        // The cropped image is on disk at the stored path.
        assertTrue(File(storedBook(uuid).pictures.single().cropImageUri!!).exists())
    }

    /**
     * Reads a private field by reflection; gives null if the field does not exist or cannot be
     * read.
     */
    private fun field(target: Any, name: String): Any? =
        runCatching { target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target) }.getOrNull()
}
