/*
 * Runs book-contour detection on camera preview frames in a background decoder and reports the
 * results to listeners on the thread that created the view. The view owns at most one BookDecoder
 * at a time. It recreates the decoder when the preview starts or start() is called, and drops it
 * on pause() or stop(). The decoder asks the camera instance for one frame at a time, finds four
 * corner points, and posts result or error messages to the view's Handler, whose callback passes
 * them to the on* lambdas. takePicture() makes the next frame come back whole and also cropped to
 * the last corners found, while cropPicture() crops an existing bitmap with a decoder that is
 * never started.
 */
package ai.ling.luka.app.view

import ai.ling.cv.BookContourInfo
import ai.ling.cv.CVBookContour
import ai.ling.luka.app.db.entity.CvAnchorPoint
import ai.ling.luka.app.db.entity.CvCropResult
import ai.ling.luka.app.extension.bitmapToYuv420sp
import ai.ling.skel.utils.Logger
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.SourceData
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.journeyapps.barcodescanner.camera.PreviewCallback
import org.jetbrains.anko.doAsync

class CvCameraView(
    ctx: Context
) : CameraPreview(ctx) {

    /**
     * The request codes decodeRequest and takePictureRequest are sent to the decode thread, while
     * cropRequest and takeAndCropRequest only choose which result or error code a crop reports.
     * The remaining codes are posted back to the view.
     */
    companion object MessageCodes {
        val decodeRequest = 1000
        val decodeResult = 1001
        val takePictureRequest = 1002
        val takePictureResult = 1003
        val decodeError = 1004
        val takePictureError = 1005

        val cropRequest = 1006
        val cropPictureResult = 1007
        val cropPictureError = 1008
        val takeAndCropRequest = 1009
        val takeAndCropResult = 1010
        val takeAndCropError = 1011
    }

    /**
     * Holds the corner array of the most recent successful detection.
     */
    private var lastPoints: IntArray? = null
    private var decoder: BookDecoder? = null

    /**
     * While the preview is inactive, only crop-picture outcomes get through, so a cropPicture()
     * call still reports after a pause while late detection or picture messages are dropped.
     * Returning true marks every message as handled.
     */
    private val messageCallback = object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            if (isPreviewActive) {
                when (message.what) {
                    MessageCodes.decodeResult -> {
                        lastPoints = message.obj as IntArray
                        // arg1 and arg2 are the frame width and height, and obj holds eight ints
                        // as four x,y corner pairs.
                        onDecodeResult(message.arg1, message.arg2, message.obj as IntArray)
                    }
                    MessageCodes.decodeError -> onDecodeError()
                    MessageCodes.takePictureResult -> onTakePictureResult(message.obj as SourceData)
                    MessageCodes.takePictureError -> onTakePictureError()
                    MessageCodes.cropPictureResult -> onCropPictureResult(message.obj as CvCropResult)
                    MessageCodes.cropPictureError -> onCropPictureError()
                    MessageCodes.takeAndCropResult -> onTakeAndCropPictureResult(message.obj as CvCropResult)
                    MessageCodes.takeAndCropError -> onTakeAndCropPictureError()
                }
            } else {
                when (message.what) {
                    MessageCodes.cropPictureResult -> onCropPictureResult(message.obj as CvCropResult)
                    MessageCodes.cropPictureError -> onCropPictureError()
                }
            }
            return true
        }
    }

    /**
     * Handler(callback) binds to the looper of the thread that constructs the view, so every on*
     * lambda runs on that thread.
     */
    private var handler = Handler(messageCallback)

    var onDecodeResult: (width: Int, height: Int, points: IntArray) -> Unit = { _, _, _ -> }
    var onDecodeError: () -> Unit = { }
    var onTakePictureResult: (frame: SourceData) -> Unit = {  }
    var onTakePictureError: () -> Unit = { }

    var onCropPictureResult: (result: CvCropResult) -> Unit = { }
    var onTakeAndCropPictureResult: (result: CvCropResult) -> Unit = { }
    var onCropPictureError: () -> Unit = { }
    var onTakeAndCropPictureError: () -> Unit = { }

    /**
     * Releasing first keeps a repeated start from leaving two decode threads asking for frames.
     * When the preview is inactive, decoder stays null afterwards.
     */
    private fun restartDecoder() {
        releaseDecoder()
        if (isPreviewActive) {
            createDecoder()
            decoder?.start()
        }
    }

    private fun createDecoder() {
        if (decoder == null) {
            decoder = BookDecoder(cameraInstance, handler)
        }
    }

    private fun releaseDecoder() {
        decoder?.stop()
        decoder = null
    }

    fun start() {
        restartDecoder()
    }

    fun stop() {
        releaseDecoder()
    }

    /**
     * The decoder is created only once frames are flowing, because requestFrame() asks the camera
     * for a frame only while it is open.
     */
    override fun previewStarted() {
        super.previewStarted()
        restartDecoder()
    }

    /**
     * The decoder stops before the base class pauses, so no new frames are requested during
     * shutdown.
     */
    override fun pause() {
        releaseDecoder()
        super.pause()
    }


    /**
     * Does nothing while the preview is inactive. After stop() the decoder is null, so start()
     * creates one first.
     */
    fun takePicture() {
        if (isPreviewActive) {
            if (decoder == null) {
                start()
            }
            decoder?.takePicture()
        }
    }

    /**
     * Crop a picture in the background
     *
     * @param bitmap The bitmap of a picture
     * @param points An array of anchor points of contour
     */
    fun cropPicture(bitmap: Bitmap?, points: IntArray) {
        // A null bitmap ends the task with no message posted. A non-null one reports
        // cropPictureResult or cropPictureError through handler.
        doAsync {
            bitmap?.also {
                // A separate decoder is created and not started: submitPicture crops synchronously
                // on the calling thread and needs no decode thread.
                BookDecoder(null, handler).submitPicture(
                    bitmapToYuv420sp(bitmap),
                    it.width,
                    it.height,
                    points,
                    handler
                )
            }
        }
    }

    /**
     * Owns a HandlerThread for detection and a CVBookContour. A null camera suits one-shot crops
     * through submitPicture, where no frames are requested.
     */
    class BookDecoder(
        private val camera: CameraInstance?,
        val resultHandler: Handler
    ) {

        /**
         * Gates frame delivery and preview errors, because the camera may still answer a request
         * after stop().
         */
        private var running = false
        private var thread: HandlerThread? = null
        private var decodeHandler: Handler? = null
        /**
         * The corners used for the next crop: a copy of the last detection, the points passed to
         * submitPicture, or the 10% fallback.
         */
        private var cropPoints: IntArray? = null
        /**
         * While true, ordinary frame requests and deliveries are ignored, leaving only the
         * take-picture frame.
         */
        private var pictureRequested = false

        private val tag: String = this::class.java.simpleName
        private val bookContour = CVBookContour()

        private val decodeCallback = object : Handler.Callback {
            override fun handleMessage(message: Message): Boolean {
                // Once a picture is requested, frames queued for contour detection are dropped.
                // After the picture is cropped, detection resumes with the next frame.
                if (pictureRequested) {
                    // Only the take-picture frame is handled here. Dropped decode frames request
                    // nothing, which ends the old detection chain.
                    when (message.what) {
                        MessageCodes.takePictureRequest -> {
                            // Cleared before cropping so the requestFrame() below is not skipped.
                            pictureRequested = false
                            // send source data back
                            Message.obtain(
                                resultHandler,
                                resultCodeFor(MessageCodes.takePictureRequest),
                                message.obj as SourceData
                            ).sendToTarget()

                            // start cropping this picture
                            cropFrame(
                                message.obj as SourceData,
                                MessageCodes.takeAndCropRequest,
                                resultHandler
                            )
                            // Starts a single new detection chain now that the picture is done.
                            requestFrame()
                        }
                    }
                } else {
                    // Each detected frame requests the next one, so only one request is
                    // outstanding at a time.
                    detectContour(message.obj as SourceData)
                }
                return true
            }
        }

        /**
         * running is set before the first request so that the first delivered frame is not
         * dropped.
         */
        fun start() {
            thread = HandlerThread(tag)
            thread?.start()
            decodeHandler = Handler(thread?.looper, decodeCallback)
            running = true
            requestFrame()
        }

        /**
         * Pending messages are cleared and the looper is quit. A detection already running still
         * finishes, and its follow-up request is ignored because running is false.
         */
        fun stop() {
            running = false
            decodeHandler?.removeCallbacksAndMessages(null)
            thread?.quit()
        }

        fun takePicture() {
            pictureRequested = true
            requestFrame(MessageCodes.takePictureRequest)
        }

        /**
         * The flag is checked again in onPreview, because a picture may be requested between
         * asking for a frame and receiving it. With a null or closed camera nothing is requested
         * and the chain stops.
         */
        private fun requestFrame(code: Int = MessageCodes.decodeRequest) {
            if (pictureRequested && code != MessageCodes.takePictureRequest) {
                return
            }
            camera?.also {
                if (it.isOpen) {
                    it.requestPreview(object : PreviewCallback {
                        override fun onPreview(sourceData: SourceData?) {
                            if (pictureRequested && code != MessageCodes.takePictureRequest) {
                                return
                            }
                            if (running) {
                                decodeHandler?.obtainMessage(code, sourceData)?.sendToTarget()
                            }
                        }

                        override fun onPreviewError(e: Exception?) {
                            if (!running) {
                                return
                            }
                            // A failed picture frame reports takePictureError and clears the flag.
                            // Either way, detection restarts with a default request.
                            if (code == MessageCodes.takePictureRequest) {
                                pictureRequested = false
                                Message.obtain(resultHandler, errorCodeFor(code)).sendToTarget()
                            }
                            requestFrame()
                        }
                    })
                }
            }
        }

        private fun detectContour(sourceData: SourceData) {

            // Receives four x,y corner pairs.
            val corners = IntArray(8)
            val start = System.currentTimeMillis()
            val result = bookContour.getBookContourInfo(
                sourceData.data,
                sourceData.dataWidth,
                sourceData.dataHeight,
                1,
                0,
                corners
            )

            Logger.d("cv recognize time consumption: ${System.currentTimeMillis() - start} ms")

            // Only -1 counts as failure; any other return is treated as a detected contour.
            if (result != -1) {
                val message = Message.obtain(
                    resultHandler,
                    MessageCodes.decodeResult,
                    sourceData.dataWidth,
                    sourceData.dataHeight,
                    corners
                )
                val bundle = Bundle()
                message.data = bundle
                message.sendToTarget()
                // A copy, so cropPoints does not share the array handed to listeners.
                cropPoints = corners.copyOf()
                Logger.d("last cv result: ${cropPoints?.toList()}")
            } else {
                Message.obtain(resultHandler, MessageCodes.decodeError).sendToTarget()
            }
            // The next frame is requested after success and failure alike.
            requestFrame()
        }

        /**
         * Crops synchronously on the caller's thread. The bytes are wrapped as NV21 with rotation
         * 0, and the given points replace cropPoints.
         */
        fun submitPicture(
            byteArray: ByteArray,
            width: Int,
            height: Int,
            points: IntArray,
            handler: Handler
        ) {
            cropPoints = points
            cropFrame(
                SourceData(byteArray, width, height, ImageFormat.NV21, 0),
                MessageCodes.cropRequest,
                handler
            )
        }

        private fun cropFrame(sourceData: SourceData, code: Int, handler: Handler)  {
            // The fallback applies when the points are null, all zero, or contain a negative
            // value. For a 1000x800 frame, p1=100, p2=80, p3=900 and p4=720 give the corners
            // (100,80), (900,80), (900,720) and (100,720). The fallback stays in cropPoints until
            // a later detection replaces it.
            if (cropPoints?.none { it != 0 } != false
                || cropPoints?.any { it < 0 } != false
            ) {
                // no usable edge points, fall back to default points
                // inset by 10% on each side of the image
                val p1 = (sourceData.dataWidth * 0.1).toInt()
                val p2 = (sourceData.dataHeight * 0.1).toInt()
                val p3 = (sourceData.dataWidth * 0.9).toInt()
                val p4 = (sourceData.dataHeight * 0.9).toInt()
                cropPoints = intArrayOf(p1, p2, p3, p2, p3, p4, p1, p4)
            }

            cropPoints?.also { points ->
                Logger.d("start crop image")
                // Output buffer with one int per source pixel. Its data, width and height are read
                // back from contourInfo after the transform.
                val array = IntArray(sourceData.dataWidth * sourceData.dataHeight)
                val contourInfo = BookContourInfo(array)
                Logger.d("crop points: ${points.toList()}")

                val start = System.currentTimeMillis()

                val result = bookContour.getTransformImageYUV(
                    sourceData.data,
                    sourceData.dataWidth,
                    sourceData.dataHeight,
                    1,
                    points,
                    contourInfo
                )

                Logger.d("cv crop image time consumption: ${System.currentTimeMillis() - start} ms")

                if (result != -1) {
                    // Carries the cropped image and its size, the four anchor points, and the
                    // original frame bytes and size.
                    Message.obtain(
                        handler,
                        resultCodeFor(code),
                        CvCropResult(
                            contourInfo.m_image_data,
                            contourInfo.m_nWidth,
                            contourInfo.m_nHeight,
                            listOf(
                                CvAnchorPoint(points[0], points[1]),
                                CvAnchorPoint(points[2], points[3]),
                                CvAnchorPoint(points[4], points[5]),
                                CvAnchorPoint(points[6], points[7])
                            ),
                            sourceData.data,
                            sourceData.dataWidth,
                            sourceData.dataHeight
                        )
                    ).sendToTarget()

                    // SourceData swaps the rect's sides for rotated data, as TakeBookCoverFragment does
                    if (sourceData.cropRect == null) {
                        // The bitmap accessor below uses cropRect, so a rect covering the whole
                        // frame is filled in when none is set.
                        sourceData.cropRect = if (sourceData.isRotated) Rect(0, 0, sourceData.dataHeight, sourceData.dataWidth)
                            else Rect(0, 0, sourceData.dataWidth, sourceData.dataHeight)
                    }

                    // The bitmap is built from the frame and recycled at once.
                    sourceData.bitmap.recycle()
                    Logger.d("crop image succeed")
                } else {
                    // The error code matches the request: cropPictureError for submitPicture and
                    // takeAndCropError for a taken picture.
                    Message.obtain(handler, errorCodeFor(code)).sendToTarget()
                    Logger.d("crop image failed")
                }
            }
        }

        /**
         * Any code not listed, such as takeAndCropRequest or decodeRequest, maps to
         * takeAndCropResult.
         */
        private fun resultCodeFor(code: Int): Int {
            return when (code) {
                MessageCodes.cropRequest -> MessageCodes.cropPictureResult
                MessageCodes.takePictureRequest -> MessageCodes.takePictureResult
                else -> MessageCodes.takeAndCropResult
            }
        }

        /**
         * Mirrors resultCodeFor, so each request kind gets an error code that pairs with its
         * result code.
         */
        private fun errorCodeFor(code: Int): Int {
            return when (code) {
                MessageCodes.cropRequest -> MessageCodes.cropPictureError
                MessageCodes.takePictureRequest -> MessageCodes.takePictureError
                else -> MessageCodes.takeAndCropError
            }
        }
    }
}
