/*
 * Shows a full-screen camera preview with a framing guide, grabs one still frame when the shutter
 * is pressed, and shows that frame for the user to review. On upload, the frame is saved as a JPEG
 * in the book cache and handed to the presenter. The presenter answers through showLoading,
 * showError and showSupportBook. A supported result creates and saves a new book record and then
 * opens the capture activity for it; otherwise a shared dialog offers a retry, another capture or
 * exit. The shutter, preview, black mask and button row are switched together between an aiming
 * state and a reviewing state. The orientation sensor listens while aiming and is stopped when a
 * frame is shown or the fragment pauses.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.SupportBookEntity
import ai.ling.luka.app.sensor.OrientationSensorListener
import ai.ling.luka.app.utils.TimeUtils
import ai.ling.luka.app.view.ViewfinderView
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.Size
import com.journeyapps.barcodescanner.SourceData
import com.journeyapps.barcodescanner.camera.PreviewCallback
import java.io.File
import java.util.UUID
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.ctx
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class TakeBookCoverFragment : BaseFragment(), UploadContract.UploadView {

    private lateinit var cameraView: BarcodeView
    private lateinit var viewfinder: ViewfinderView

    private lateinit var shutterView: ImageView
    private lateinit var hintView: TextView

    private lateinit var previewView: ImageView

    private lateinit var buttonContainer: RelativeLayout
    private lateinit var recaptureView: ImageView
    private lateinit var uploadView: ImageView
    private lateinit var errorView: TextView

    private lateinit var maskView: View

    private var presenter: UploadContract.UploadPresenter? = null

    private val coverFileName = "cover.jpg"

    /**
     * Read from the hosting activity's intent on first use, which is uploadCover or
     * showSupportBook, not creation. So a missing extra only fails, with IllegalArgumentException
     * and this message, once an upload is attempted.
     */
    private val childId: String by lazy {
        requireNotNull(
            activity?.intent?.getStringExtra(BookCaptureActivity.INTENT_EXTRA_CHILD_ID),
            { "missing childId extra" })
    }

    /**
     * One dialog instance serves both dialog methods. Each call overwrites the title, texts and
     * both callbacks, so the method that ran last decides what the buttons do.
     */
    private var dialog = CenterCommonDialog()

    private val retryLimit = 20

    /**
     * Lazy because activity is not available until the fragment is attached; the first access
     * comes from onResume.
     */
    private val orientationSensor: OrientationSensorListener by lazy {
        OrientationSensorListener(activity)
    }

    init {
        // Every lateinit view field above is assigned inside this builder, so none of them may be
        // touched before the generator has run.
        viewGenerator = {
            relativeLayout {
                cameraView = customView<BarcodeView> {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }

                    // Leaves 21dp on each side, 93dp at the top and 161dp at the bottom for the
                    // title bar and shutter. On a 1080x1920 screen at density 3, width is 1080 -
                    // 126 = 954 and height is 1920 - 279 - 483 = 1158.
                    val width = resources.displayMetrics.widthPixels - dip(21) * 2
                    val height = resources.displayMetrics.heightPixels - dip(93) - dip(161)
                    framingRectSize = Size(width, height)
                }

                viewfinder = customView<ViewfinderView> {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    frameOffset = -dip(34)
                    centerFrame = false
                    setCameraPreview(cameraView)
                }

                // Starts with empty text and is hidden again on every shutter press, so only the
                // latest preview error is ever shown.
                errorView = textView {
                    textColor = ContextCompat.getColor(context, R.color.red_f64f67)
                    lparams(wrapContent, wrapContent) {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                        topMargin = dip(186)
                        rightMargin = dip(105)
                    }
                }

                shutterView = imageView {
                    lparams {
                        width = dip(75)
                        height = dip(75)
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }
                    // A generated id lets hintView anchor ABOVE the shutter.
                    id = View.generateViewId()
                    imageResource = R.drawable.icon_book_capture_shutter
                    onClick {
                        // Disabled so a second requestPreview cannot start while one is pending.
                        // It is enabled again only on preview error, recapture, or the "capture
                        // others" choice in the cannot-capture dialog.
                        isEnabled = false

                        errorView.gone()

                        cameraView.cameraInstance?.requestPreview(object : PreviewCallback {
                            override fun onPreviewError(e: Exception?) {
                                // post queues the work on this view's UI thread before any view is
                                // touched.
                                post {
                                    isEnabled = true
                                    errorView.text = e?.localizedMessage ?: ""
                                    errorView.show()
                                }
                            }
                            // post returns a Boolean, and the trailing let { } turns the whole
                            // expression into Unit to match the callback's return type.
                            override fun onPreview(sourceData: SourceData) = post {
                                // Crop to the whole frame, swapping the sides when the data is rotated
                                val framingRect = when (sourceData.isRotated) {
                                    true -> Rect(0, 0, sourceData.dataHeight, sourceData.dataWidth)
                                    else -> Rect(0, 0, sourceData.dataWidth, sourceData.dataHeight)
                                }
                                sourceData.cropRect = framingRect

                                // This bitmap is the only copy of the captured frame; uploadCover
                                // later reads it back from the drawable, including on a retry.
                                previewView.imageBitmap = sourceData.bitmap

                                previewView.show()
                                buttonContainer.show()

                                maskView.show()

                                orientationSensor.stopListening()
                            }.let { }
                        })
                    }
                }

                hintView = textView(str(R.string.take_book_cover_hint)) {
                    textColor = ContextCompat.getColor(context, R.color.text_b3000000)
                    textSize = 14f
                    lparams(wrapContent, wrapContent) {
                        // Works because shutterView was created earlier and already has its
                        // generated id when this rule is added.
                        addRule(RelativeLayout.ABOVE, shutterView.id)
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                        bottomMargin = dip(8)
                    }
                }

                // Later children of the RelativeLayout draw on top. The mask covers the live
                // camera, the preview sits over the mask, and the buttons and title bar stay above
                // both.
                maskView = view {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    backgroundColor = Color.BLACK
                    gone()
                }

                previewView = imageView {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    gone()
                }

                buttonContainer = relativeLayout {
                    lparams {
                        width = matchParent
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        bottomMargin = dip(37)
                    }

                    linearLayout {
                        lparams {
                            width = matchParent
                        }

                        recaptureView = imageView {
                            lparams {
                                width = 0
                                weight = 1f
                                gravity = Gravity.CENTER
                            }
                            imageResource = R.drawable.icon_book_capture_cover_recapture
                            // Returns to the aiming state by hiding the review views, restarting
                            // the sensor and re-enabling the shutter. The cannot-capture dialog's
                            // confirm action repeats the same steps.
                            onClick {
                                buttonContainer.gone()
                                previewView.gone()
                                maskView.gone()
                                orientationSensor.startListening()
                                shutterView.isEnabled = true
                            }
                        }

                        uploadView = imageView {
                            lparams {
                                width = 0
                                weight = 1f
                                gravity = Gravity.CENTER
                            }
                            imageResource = R.drawable.icon_book_capture_cover_upload
                            // The button row is hidden first so the upload cannot be tapped twice;
                            // only the failure dialog's cancel brings it back.
                            onClick {
                                buttonContainer.gone()

                                uploadCover()
                            }
                        }
                    }
                    gone()
                }

                customView<BaseTitleBar> {
                    lparams {
                        height = dip(64)
                        width = matchParent
                    }

                    setLeftBtnIconRes(R.drawable.icon_back_white)
                    leftIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.white))

                    topPadding = dip(26)

                    setOnLeftClick {
                        activity?.finish()
                    }
                }
            }
        }
    }

    override fun setPresenter(presenter: UploadContract.UploadPresenter) {
        this.presenter = presenter
    }

    /**
     * The camera and sensor restart on every resume, even if a captured frame is still being
     * reviewed.
     */
    override fun onResume() {
        super.onResume()
        cameraView.resume()
        orientationSensor.startListening()

    }

    override fun onPause() {
        super.onPause()
        cameraView.pause()
        orientationSensor.stopListening()
    }

    /**
     * Always writes to the same cover.jpg in the cache root, so each attempt or retry replaces the
     * previous file. The empty callback ignores its arguments; outcomes arrive through
     * showLoading, showError and showSupportBook instead.
     */
    private fun uploadCover() {
        val file = File(BookCacheFiles.getCacheRoot(), coverFileName)
        val bitmap = (previewView.drawable as BitmapDrawable).bitmap
        BookCacheFiles.saveJpeg(bitmap, file)

        presenter?.uploadCover(childId, file) { _, _ -> }
    }

    override fun showLoading() {
        showLoadingIndicator()
    }

    /**
     * The error details are not used; every failure leads to the same retry dialog.
     */
    override fun showError(error: ErrorEntity) {
        hideLoadingIndicator()

        showUploadFailedDialog()
    }

    override fun showSupportBook(checkResult: SupportBookEntity) {
        hideLoadingIndicator()

        // When the cover is supported, a book with a fresh random UUID is tagged with the child id
        // and the current time in seconds. Navigation happens only after the presenter's save
        // emits, and the current activity is then finished so back does not return here.
        if (checkResult.canMake) {
            val book = BookCaptureBook(UUID.randomUUID().toString()).apply {
                this.childId = this@TakeBookCoverFragment.childId
                updatedAt = TimeUtils.currentTimeSeconds()
            }

            presenter?.saveBook(book)?.subscribe {
                startActivity<BookCaptureActivity>(
                    BookCaptureActivity.INTENT_EXTRA_BOOK_UUID to book.bookUuid
                )
                activity.finish()
            }
        } else {
            showCannotCaptureDialog()
        }
    }

    /**
     * Cancel restores the review buttons so the user can recapture or press upload again. Confirm
     * retries with the same previewed bitmap without capturing a new frame.
     */
    private fun showUploadFailedDialog() {
        dialog.title = str(R.string.book_capture_upload_fail_dialog_title)
        dialog.content = str(R.string.book_capture_upload_fail_dialog_content)
        dialog.confirmText = str(R.string.book_capture_upload_fail_dialog_confirm)
        dialog.cancelText = str(R.string.book_capture_upload_fail_dialog_cancel)
        dialog.onCancelClick = {
            dialog.dismiss()
            buttonContainer.show()
        }
        dialog.onConfirmClick = {
            dialog.dismiss()

            uploadCover()
        }
        dialog.showDialog(fragmentManager)
    }

    /**
     * Cancel closes the whole activity. Confirm discards the captured frame and returns to aiming
     * so a different book can be photographed.
     */
    private fun showCannotCaptureDialog() {
        dialog.title = str(R.string.scan_book_dialog_book_capture_cannot_capture_title)
        dialog.content = str(R.string.scan_book_dialog_book_capture_cannot_capture_content)
        dialog.cancelText = str(R.string.book_capture_dialog_button_cancel_and_back)
        dialog.confirmText = str(R.string.book_capture_dialog_button_capture_others)
        dialog.onCancelClick = {
            dialog.dismiss()

            activity?.finish()
        }
        dialog.onConfirmClick = {
            dialog.dismiss()

            buttonContainer.gone()
            previewView.gone()
            maskView.gone()
            orientationSensor.startListening()
            shutterView.isEnabled = true
        }
        dialog.showDialog(fragmentManager)
    }
}
