package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.constant.BookCaptureUploadedEvent
import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.db.entity.CvAnchorPoint
import ai.ling.luka.app.db.entity.CvCropResult
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCaptureContent
import ai.ling.luka.app.repo.entity.BookCapturePicture
import ai.ling.luka.app.repo.entity.PictureItem
import ai.ling.luka.app.utils.DownloadTask
import ai.ling.luka.app.view.CvCameraView
import ai.ling.luka.app.view.RectImageView
import ai.ling.luka.app.view.RectView
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.DownloadBookCaptureImageDialog
import ai.ling.repo.util.JsonUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import io.realm.RealmList
import java.io.File
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * Page capture of one book: the camera shows the detected page contour, the shutter takes and
 * crops a page, the last page can be edited, turned or taken again, and finishing uploads the
 * book's files.
 */
class BookCaptureFragment : BaseFragment(), BookCaptureContract.View2 {

    companion object {
        /** The book being captured, or the one whose info was just filled in. */
        var currentBookUuid = ""

        fun getBookUuid() = currentBookUuid

        /** 0 while a book gets its first pages, 1 when a book with pages (here or on the server) is captured again. */
        var captureMode = 0
    }

    lateinit var contentLayout: RelativeLayout
    lateinit var cameraView: CvCameraView
    lateinit var guideImageView: ImageView
    lateinit var rectView: RectView
    lateinit var cropImageView: ImageView
    lateinit var deleteArea: RelativeLayout
    lateinit var deleteLabel: TextView
    lateinit var bottomBarTextView: TextView
    lateinit var pictureBar: RelativeLayout
    lateinit var pictureContainer: RelativeLayout
    lateinit var backButton: RelativeLayout
    lateinit var takePictureView: PictureListFragment.TakePictureView
    lateinit var finishButton: TextView
    lateinit var clickBlockerView: View
    lateinit var coverTipTextView: TextView
    lateinit var shutterButton: ImageView
    lateinit var editMenu: LinearLayout
    lateinit var editImageView: RectImageView
    lateinit var editConfirmButton: ImageView
    lateinit var editTipTextView: TextView

    val backButtonId = View.generateViewId()
    val finishButtonId = View.generateViewId()
    private val maskId = View.generateViewId()

    private var presenter: BookCaptureContract.Presenter? = null
    private lateinit var book: BookCaptureBook
    /** The page shown for editing; a crop result replaces it while editing is set. */
    private var selected: BookCapturePicture? = null
    private var editing = false
    private var imageZipUrl: String? = null

    init {
        viewGenerator = BookCaptureFragmentGenerator(this)
    }

    private var bookUuid = ""

    fun setBookUuid(uuid: String) {
        bookUuid = uuid
        currentBookUuid = uuid
        book = BookCaptureDb.getRealm().copyFromRealm(BookCaptureDb.findByBookUuid(uuid).first())
        captureMode = if (book.pictures.isEmpty() && book.contentUrl.isEmpty()) 0 else 1
    }

    override fun setPresenter(presenter: BookCaptureContract.Presenter) {
        this.presenter = presenter
    }

    override fun getCurrentBookUuid() = bookUuid

    fun generateMaskId() = maskId

    fun getAboveViewId() = maskId

    fun getBelowViewId() = finishButtonId

    override fun initViews() {
        super.initViews()
        updatePictureBar()
        imageZipUrl = activity.intent.getStringExtra(BookCaptureActivity.INTENT_EXTRA_IMAGE_ZIP_URL)
        imageZipUrl?.let { downloadPages(it) }
    }

    /**
     * The book was captured on another phone: its pages come from the server's image zip, with
     * the dialog showing the download; cancel leaves the screen.
     */
    private fun downloadPages(url: String) {
        val dialog = DownloadBookCaptureImageDialog().apply { setTitle(book.bookName.orEmpty()) }
        val task = DownloadTask(activity, url, getDownloadFile(), { dialog.setProgress(it); dialog.setDescription("$it%") }) { error ->
            doAsync {
                val failure = error ?: runCatching { BookCacheFiles.restorePictures(book, getDownloadFile()) }.exceptionOrNull()
                uiThread {
                    dialog.dismiss()
                    if (failure != null) ToastHelper.show(failure.message) else saveBook()
                    updatePictureBar()
                }
            }
        }
        dialog.setOnButtonClick {
            task.cancel()
            activity?.finish()
        }
        dialog.showSafely(fragmentManager)
        BookCaptureFragmentDownloadLambda(task, this, url).invoke()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onPrimaryAction()
        cameraView.resume()
    }

    override fun onPause() {
        super.onPause()
        cameraView.pause()
        presenter?.onSecondaryAction()
    }

    /** The contour found in the last preview frame (frame pixels), scaled onto the preview. */
    fun receiveDecodedMarkResults(points: List<Int>, width: Int, height: Int) {
        rectView.points = points.mapIndexed { i, p -> if (i % 2 == 0) p * cameraView.width / width else p * cameraView.height / height }.toIntArray()
        rectView.show()
    }

    fun receiveDecodeError(error: Throwable?) {
        shutterButton.isEnabled = true
    }

    fun takePicture() {
        if (cameraView.isPreviewActive) {
            shutterButton.isEnabled = false
            cameraView.takePicture()
        }
    }

    /**
     * A page cropped along its contour, from the shutter or from an edit: its crop and original
     * are saved under the book and the page is stored with its anchor points.
     */
    fun receiveCropResult(result: CvCropResult) {
        val crop = Bitmap.createBitmap(result.cropImageData, result.cropImageWidth, result.cropImageHeight, Bitmap.Config.ARGB_8888)
        val picture = selected?.takeIf { editing } ?: BookCapturePicture(book.pictures.size + 1)
        PicturePathAssigner.apply(picture)
        BookCacheFiles.saveJpeg(crop, File(picture.cropImageUri))
        if (!editing) {
            BookCacheFiles.saveJpeg(nv21ToBitmap(result.originImage, result.originImageWidth, result.originImageHeight), File(picture.originImageUri))
            book.pictures.add(picture)
        }
        picture.cvAnchorPoints = RealmList<CvAnchorPoint>().apply { addAll(result.anchorPoint) }
        editing = false
        selected = picture
        saveBook()
        cropImageView.setImageBitmap(crop)
        shutterButton.isEnabled = true
        updatePictureBar()
    }

    fun showPictureList() {
        val last = book.pictures.lastOrNull() ?: return
        selected = last
        cropImageView.setImageBitmap(BitmapFactory.decodeFile(last.cropImageUri))
        if (editMenu.visibility == View.VISIBLE) {
            editMenu.gone()
            cropImageView.gone()
        } else {
            editMenu.show()
            cropImageView.show()
        }
    }

    fun editPicture() {
        val picture = selected ?: return
        editImageView.setImageBitmap(BitmapFactory.decodeFile(picture.originImageUri))
        editImageView.points = BookCacheFiles.flattenAnchorPoints(picture.cvAnchorPoints).toIntArray()
        editImageView.show()
        editConfirmButton.show()
        editMenu.gone()
    }

    /** Crops the original again along the edited points; the result replaces the page. */
    fun confirmEdit() {
        val picture = selected ?: return
        editing = true
        cameraView.cropPicture(BitmapFactory.decodeFile(picture.originImageUri), editImageView.points)
        editImageView.gone()
        editConfirmButton.gone()
    }

    fun rotatePictureRight() {
        val picture = selected ?: return
        val crop = BitmapFactory.decodeFile(picture.cropImageUri) ?: return
        val turned = Bitmap.createBitmap(crop, 0, 0, crop.width, crop.height, Matrix().apply { postRotate(90f) }, true)
        BookCacheFiles.saveJpeg(turned, File(picture.cropImageUri))
        cropImageView.setImageBitmap(turned)
        updatePictureBar()
    }

    /** Drops the shown page, so it can be taken again. */
    fun recapture() {
        val picture = selected ?: return
        File(picture.cropImageUri).delete()
        File(picture.originImageUri).delete()
        book.pictures.remove(book.pictures.find { it.uuid == picture.uuid })
        selected = null
        saveBook()
        editMenu.gone()
        cropImageView.gone()
        updatePictureBar()
    }

    /**
     * Writes the book's content (the pages' anchor points and image MD5s), zips the originals,
     * takes the first page as the cover and hands the three files to the presenter.
     */
    fun finishCapture() {
        if (book.pictures.isEmpty()) return
        finishButton.isEnabled = false
        val zip = File(BookCacheFiles.getBookImagesDir(bookUuid).parentFile, "$bookUuid.${BookCacheFiles.zipExt}")
        BookCacheFiles.zipFolder(BookCacheFiles.getBookImagesDir(bookUuid).path, zip.path, false)
        val content = BookCaptureContent(BookCacheFiles.computeMd5(zip), book.pictures.map {
            PictureItem(it.uuid, BookCacheFiles.flattenAnchorPoints(it.cvAnchorPoints), BookCacheFiles.computeMd5(File(it.originImageUri)))
        })
        val contentFile = BookCacheFiles.getContentFile(bookUuid).apply { writeText(JsonUtils.gson.toJson(content)) }
        val cover = File(book.pictures.first().cropImageUri).copyTo(BookCacheFiles.getCoverFile(bookUuid), true)
        presenter?.saveBook(book.childId, listOf(contentFile, zip, cover)) { uploaded, total ->
            bottomBarTextView.post { bottomBarTextView.text = "${uploaded * 100 / maxOf(total, 1)}%" }
        }
    }

    /** The upload finished: a new book goes on to its info, an updated one is done. */
    override fun showProgress() {
        val saved = BookCaptureDb.findByBookUuid(bookUuid).firstOrNull()
        if (saved?.bookId.isNullOrBlank()) {
            startActivity<FillBookInfoActivity>(BookCaptureActivity.EXTRA_BOOK_ID to bookUuid)
        }
        BookCaptureUploadedEvent().post()
        activity?.finish()
    }

    /** The upload failed: the user may finish again. */
    override fun hideProgress() {
        finishButton.isEnabled = true
        bottomBarTextView.text = ""
    }

    fun getImageZipUrl() = imageZipUrl

    fun getDownloadFile() = File(BookCacheFiles.getBookImagesDir(bookUuid).parentFile, "$bookUuid.${BookCacheFiles.zipExt}")

    internal fun startDownload(task: DownloadTask, file: File, url: String) {
        task.start()
    }

    private fun saveBook() {
        BookCaptureDb.saveBook(book).subscribe()
    }

    private fun updatePictureBar() {
        takePictureView.update(book.pictures.size, book.pictures.lastOrNull()?.let { BitmapFactory.decodeFile(it.cropImageUri) })
        finishButton.isEnabled = book.pictures.isNotEmpty()
    }

    private fun nv21ToBitmap(data: ByteArray, width: Int, height: Int): Bitmap {
        val argb = IntArray(width * height)
        for (j in 0 until height) {
            for (i in 0 until width) {
                val y = (data[j * width + i].toInt() and 0xff) - 16
                val uv = width * height + (j / 2) * width + (i and 1.inv())
                val v = (data[uv].toInt() and 0xff) - 128
                val u = (data[uv + 1].toInt() and 0xff) - 128
                val r = (1.164f * y + 1.596f * v).toInt().coerceIn(0, 255)
                val g = (1.164f * y - 0.813f * v - 0.391f * u).toInt().coerceIn(0, 255)
                val b = (1.164f * y + 2.018f * u).toInt().coerceIn(0, 255)
                argb[j * width + i] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
    }
}
