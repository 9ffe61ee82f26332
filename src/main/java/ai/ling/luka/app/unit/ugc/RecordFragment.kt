/*
 * Records a book page by page through four states. In start, a tap begins recording; in recording,
 * it keeps the take; in listen, it plays the take back; in stop, it ends playback. Each take is an
 * AAC file in the book's temp folder, and a page whose file exists opens in listen. The host sets
 * the book detail and the other fields before initViews, and a captured book with no page image on
 * this phone first downloads and restores its pictures. uploadRecord moves the takes into the
 * book's folder, zips them, stores a local record flagged for upload and hands the zip to the
 * uploader, whose success closes the screen.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.db.RecordBookDb
import ai.ling.luka.app.db.entity.RealmRecordBookEntity
import ai.ling.luka.app.extension.loadFile
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.BookCaptureRepository
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookDetailEntity
import ai.ling.luka.app.repo.entity.BookEntity
import ai.ling.luka.app.repo.entity.BookPageEntity
import ai.ling.luka.app.repo.entity.RecordEntity
import ai.ling.luka.app.repo.entity.request.BookRecord
import ai.ling.luka.app.repo.entity.request.UpdateVoiceEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.unit.bookcapture.FillBookInfoFragment
import ai.ling.luka.app.utils.DownloadTask
import ai.ling.luka.app.utils.TimeUtils
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.View
import java.io.File
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.enabled
import org.jetbrains.anko.uiThread
import uk.co.senab.photoview.PhotoView

/**
 * Records a book page by page: each page is recorded, listened to or started over, and after the
 * last page the pages are zipped and uploaded as the child's recording of the book.
 */
class RecordFragment : BaseFragment(), RecordListContract.RecordListView {

    companion object {
        /** Tells that the captured book is gone; the screen closes. */
        fun createDeleteDialog(fragment: RecordFragment) = CenterCommonDialog().apply {
            showCancel = false
            confirmText = fragment.str(R.string.book_capture_dialog_button_cancel_and_back)
            onConfirmClick = {
                dismiss()
                fragment.activity?.finish()
            }
        }
    }

    lateinit var contentLayout: RelativeLayout
    lateinit var photoView: PhotoView
    lateinit var backButton: ImageView
    lateinit var titleText: TextView
    lateinit var subtitleText: TextView
    lateinit var progressBar: ProgressBar
    lateinit var elapsedText: TextView
    lateinit var totalText: TextView
    lateinit var scrollText: TextView
    lateinit var bottomBar: RelativeLayout
    lateinit var recordButton: ImageView
    lateinit var startRecordText: TextView
    lateinit var startOverButton: TextView
    lateinit var nextButton: TextView
    val bottomBarId = View.generateViewId()

    /** Longest recording of one page, in seconds. */
    val maxDuration = 60
    /**
     * Formats milliseconds as minutes and seconds; UTC keeps the local offset out, so 0 shows
     * 00:00 and 65000 shows 01:05.
     */
    val durationFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * startOrStopRecording picks its action from whichever of these four values recordState holds.
     */
    val stateStart = 0
    val stateRecording = 1
    val stateListen = 2
    val stateStop = 3
    /**
     * Set through a delegate built with this fragment and the start state, so every assignment
     * passes through it.
     */
    var recordState: Int by RecordStateIconObserver(this, stateStart, this)

    var bookDetail: BookDetailEntity? = null
        private set
    /**
     * Throws if read before setBookDetail.
     */
    val book: BookEntity get() = bookDetail!!.pictureBook
    /**
     * Sorted by page number on each read, so currentPage indexes the pages in reading order
     * whatever order the detail holds.
     */
    val pages: List<BookPageEntity> get() = bookDetail?.pages.orEmpty().sortedBy { it.pageNumber }
    /** 1-based number of the page shown. */
    var currentPage = 1
        private set
    var isCapture = false
        private set
    var bookTag = ""
        private set
    var bookPress = ""
        private set
    private var bookKey = ""

    var imageZipUrl: String? = null
    /**
     * Where a captured book's image zip is downloaded: the cache root, named by book id.
     */
    val imageZipFile: File get() = File(BookCacheFiles.getCacheRoot(), "${book.id}.${BookCacheFiles.zipExt}")

    lateinit var presenter: RecordListContract.RecordListPresenter
        private set
    /**
     * A second presenter with its own view, used only to upload the recording; its results arrive
     * in UploadView.
     */
    private val uploader = UgcPresenter(UploadView())
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    /**
     * Wall-clock start of the current take, in milliseconds, used to show its length.
     */
    private var recordStart = 0L

    val isRecording get() = recordState == stateRecording

    init {
        viewGenerator = RecordFragmentLayout(this)
    }

    override fun setPresenter(presenter: RecordListContract.RecordListPresenter) {
        this.presenter = presenter
    }

    fun setBookDetail(detail: BookDetailEntity) {
        bookDetail = detail
    }

    fun setFromCapture(fromCapture: Boolean) {
        isCapture = fromCapture
    }

    fun setBookKey(key: String) {
        bookKey = key
    }

    fun setBookTag(tag: String) {
        bookTag = tag
    }

    fun setBookPress(press: String) {
        bookPress = press
    }

    override fun initViews() {
        super.initViews()
        // Both presenters start here and stop in onDestroy.
        presenter.onPrimaryAction()
        uploader.onPrimaryAction()
        titleText.text = book.name
        subtitleText.text = bookPress
        // If not one page's image file exists here, the zip is downloaded first; if any one
        // exists, the pages are shown directly.
        if (isCapture && pages.none { File(it.imageUrl).exists() }) downloadPages() else showPage()
    }

    /**
     * A captured book whose pages are not on this phone (captured on another one): the server
     * gives its image zip, and the pages are shown (and recorded) once it is downloaded.
     */
    private fun downloadPages() {
        showLoadingIndicator()
        // The bottom bar stays hidden until the pages are restored, so recording cannot start
        // without images.
        bottomBar.visibility = View.INVISIBLE
        BookCaptureRepository.fetchBookImageZip(CurrentChild.child?.id.orEmpty(), book.id).subscribe(ErrorHandlingObserver({ zip ->
            imageZipUrl = zip.url
            // A detached copy of the capture stored under bookKey, used off the UI thread below;
            // first() throws if no capture has that key.
            val captured = BookCaptureDb.getRealm().copyFromRealm(BookCaptureDb.findByBookUuid(bookKey).first())
            ImageZipDownloadCallback(DownloadTask(activity, zip.url, imageZipFile, {}) { error ->
                doAsync {
                    // A download error wins; otherwise any exception from restoring the pictures
                    // out of the zip becomes the failure.
                    val failure = error ?: runCatching { BookCacheFiles.restorePictures(captured, imageZipFile) }.exceptionOrNull()
                    uiThread {
                        hideLoadingIndicator()
                        if (failure != null) ToastHelper.show(failure.message) else {
                            // On success the restored capture is saved and rebuilt into the book
                            // detail before the page is shown.
                            BookCaptureDb.saveBook(captured).subscribe()
                            setBookDetail(FillBookInfoFragment.createBookInfo(captured))
                            showPage()
                            bottomBar.visibility = View.VISIBLE
                        }
                    }
                }
            }, this, zip.url).invoke()
        }, { showError(it) }))
    }

    override fun onDestroy() {
        // Recording or playback is stopped first, so the recorder and player are released before
        // the presenters stop.
        imperativelyStop()
        uploader.onSecondaryAction()
        presenter.onSecondaryAction()
        super.onDestroy()
    }

    /**
     * currentPage is 1-based and pages 0-based: page 1 is pages[0].
     */
    private fun page() = pages[currentPage - 1]

    /** This take's recording of a page; takes go to the book's temp folder until uploaded. */
    fun pageFile(page: BookPageEntity = page()) =
        File(BookCacheFiles.getBookTempDir(book), BookCacheFiles.getPageFileName(page) + ".aac")

    private fun showPage() {
        val page = page()
        // A path to a local file loads as a file; anything else loads as an image url.
        if (File(page.imageUrl).exists()) photoView.loadFile(page.imageUrl) else photoView.loadImage(page.imageUrl)
        scrollText.text = page.content
        elapsedText.text = durationFormat.format(0)
        progressBar.progress = 0
        // A page already recorded opens ready to listen instead of record.
        recordState = if (pageFile().exists()) stateListen else stateStart
    }

    fun startOrStopRecording() {
        when (recordState) {
            stateStart -> startRecording()
            stateRecording -> finishRecording()
            stateListen -> startListening()
            stateStop -> stopListening()
        }
    }

    private fun startRecording() {
        // The temp folder is created first, since the recorder writes into it.
        val file = pageFile().apply { parentFile?.mkdirs() }
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // 60 s becomes 60000 ms; when the recorder reports the limit reached, the info
            // listener keeps the take just as a tap would.
            setMaxDuration(maxDuration * 1000)
            setOnInfoListener { _, what, _ -> if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) finishRecording() }
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
        // Taken after start(), so the shown length counts from when recording began.
        recordStart = System.currentTimeMillis()
        recordState = stateRecording
    }

    private fun releaseRecorder() {
        recorder?.apply {
            // stop() can throw, for example when nothing was recorded; the error is swallowed so
            // release still runs.
            runCatching { stop() }
            release()
        }
        recorder = null
    }

    /** Keeps the page's recording. */
    private fun finishRecording() {
        releaseRecorder()
        // Example: a stop 12340 ms after start shows 00:12 and sets the progress bar to 12,
        // counted in seconds.
        val elapsed = (System.currentTimeMillis() - recordStart).toInt()
        elapsedText.text = durationFormat.format(elapsed)
        progressBar.progress = elapsed / 1000
        recordState = stateListen
    }

    /** Start over: the recording under way is dropped. */
    fun stopRecording() {
        releaseRecorder()
        // With the file gone, the page counts as unrecorded again.
        pageFile().delete()
        recordState = stateStart
    }

    private fun startListening() {
        player = MediaPlayer().apply {
            setDataSource(pageFile().absolutePath)
            // Reaching the end returns to listen, just like tapping stop.
            setOnCompletionListener { stopListening() }
            prepare()
            start()
        }
        recordState = stateStop
    }

    private fun stopListening() {
        player?.release()
        player = null
        recordState = stateListen
    }

    /**
     * Brings the page to rest: a running take is kept and playback is stopped; in start or listen
     * nothing changes.
     */
    fun imperativelyStop() {
        if (isRecording) finishRecording()
        if (recordState == stateStop) stopListening()
    }

    fun handleBackPress() {
        imperativelyStop()
    }

    fun nextPage() {
        imperativelyStop()
        currentPage++
        showPage()
    }

    /** The new takes replace the book's earlier recording. */
    fun deletePreviousRecording() {
        BookCacheFiles.getBookDir(book).deleteRecursively()
    }

    /** The earlier recording is kept: this take is dropped and the screen closes. */
    fun discardTakeAndClose() {
        BookCacheFiles.getBookTempDir(book).deleteRecursively()
        activity?.finish()
    }

    /**
     * Moves this take into the book's folder, zips it, keeps the book as a local recording still to
     * upload, and uploads it as the child's recording of the book.
     */
    fun uploadRecord(childId: String, record: BookRecord) {
        // A running take is kept and playback stopped before any file is moved.
        imperativelyStop()
        val bookDir = BookCacheFiles.getBookDir(book)
        val takes = BookCacheFiles.getBookTempDir(book)
        // New takes replace the book folder only when they exist; otherwise the existing folder is
        // zipped as it is.
        if (takes.exists()) {
            bookDir.deleteRecursively()
            takes.renameTo(bookDir)
        }
        // The zip is named after the book folder and placed in the cache root.
        val zip = File(BookCacheFiles.getCacheRoot(), "${bookDir.name}.${BookCacheFiles.zipExt}")
        BookCacheFiles.zipFolder(bookDir.path, zip.path, false)
        // The zip's MD5 is stored with the local record and sent with the upload.
        val md5 = BookCacheFiles.computeMd5(zip)
        // copyToRealmOrUpdate replaces any row with the same primary key; needUpload marks the row
        // as not yet on the server.
        RecordBookDb.getRealm().executeTransaction { realm ->
            realm.copyToRealmOrUpdate(RealmRecordBookEntity(record.bookId, UserRepository.user?.userId ?: "", childId, md5,
                TimeUtils.currentTimeSeconds().toString(), book.name, book.coverUrl, bookDir.name, needUpload = true,
                isCapturePicture = isCapture))
        }
        uploader.uploadVoice("", zip, UpdateVoiceEntity(childId, record.bookId, md5)) { _, _ -> }
    }

    internal fun runZipDownload(task: DownloadTask, file: File, url: String) {
        task.start()
    }

    override fun showError(error: ErrorEntity) = ToastHelper.show(error.message)

    override fun showLoading() = showLoadingIndicator()

    override fun hideLoading() = hideLoadingIndicator()

    /** What the uploader of the recording tells this screen. */
    private inner class UploadView : RecordDownloadContract.RecordDownloadView {
        /** The recording was uploaded. */
        override fun showMessage(message: String) {
            // A successful upload shows the complete hint and closes the screen.
            ToastHelper.show(str(R.string.global_common_complete))
            activity?.finish()
        }

        override fun showMessageError(message: String, errorEntity: ErrorEntity) {
            // A failed upload re-enables the next button and shows the error.
            nextButton.enabled = true
            ToastHelper.show(errorEntity.message)
        }

        // The uploader's list callbacks have no use on this screen and do nothing.
        override fun showRecordDeleted(record: BookRecord) {}

        override fun showRecords(records: List<RecordEntity>) {}

        override fun appendRecords(records: List<RecordEntity>) {}

        override fun showLoadMoreError(error: ErrorEntity) {}

        override fun showClearError(error: ErrorEntity) {}

        override fun showDeleteError(error: ErrorEntity) {}

        override fun setPresenter(presenter: RecordDownloadContract.RecordDownloadPresenter) {}

        override fun showError(error: ErrorEntity) = this@RecordFragment.showError(error)

        override fun showLoading() {}

        override fun hideLoading() {}
    }
}
