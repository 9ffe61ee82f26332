/*
 * Tests how CvCameraView crops pages. A bitmap is cropped directly through cropPicture and its
 * result callback. BookDecoder's private cropFrame is called by reflection on a frame rotated 90
 * degrees. BookDecoder is also driven by a fake CameraInstance that keeps the latest preview
 * callback; here each frame handed over prompts the next request, and crop results arrive as
 * handler messages. Screens.idleUntil is the only wait used.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.Screens
import ai.ling.luka.app.db.entity.CvCropResult
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Handler
import android.os.Looper
import com.journeyapps.barcodescanner.SourceData
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.journeyapps.barcodescanner.camera.PreviewCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CvCameraViewTest {

    /**
     * The callback is installed before cropPicture is called, so a result delivered at once is not
     * missed. idleUntil then runs the looper until the result is set.
     */
    private fun CvCameraView.crop(bitmap: Bitmap, points: IntArray): CvCropResult {
        var result: CvCropResult? = null
        onCropPictureResult = { result = it }
        cropPicture(bitmap, points)
        Screens.idleUntil { result != null }
        return result!!
    }

    @Test
    fun cropsAlongTheGivenCornersOrTheFrameInsetByATenth() {
        val view = CvCameraView(RuntimeEnvironment.getApplication())
        val picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        // The left half of the 40 × 20 picture is red and the right half is blue, so a crop's
        // colour shows which half it came from.
        for (x in 0 until 40) for (y in 0 until 20) picture.setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)

        // Eight ints are four x,y corners clockwise from top left: (20,0), (40,0), (40,20),
        // (20,20). Together they give the right half, 20 × 20.
        val right = view.crop(picture, intArrayOf(20, 0, 40, 0, 40, 20, 20, 20))
        assertEquals(20 to 20, right.cropImageWidth to right.cropImageHeight)
        // The buffer is the frame's size; the crop fills its start.
        assertTrue(right.cropImageData.take(20 * 20).all { Color.blue(it) > 200 && Color.red(it) < 60 })
        assertEquals(40, right.originImageWidth)

        // With all-zero corners the frame inset by a tenth is expected: 40 / 10 = 4 and 20 / 10 =
        // 2. That gives corners (4,2) to (36,18) and a size of 32 × 16.
        val inset = view.crop(picture, IntArray(8))
        assertEquals(32 to 16, inset.cropImageWidth to inset.cropImageHeight)
        assertEquals(listOf(4 to 2, 36 to 2, 36 to 18, 4 to 18), inset.anchorPoint.map { it.x to it.y })
    }

    @Test
    fun cropsAShotOfACameraTurnedAQuarter() {
        // a phone's back camera has its sensor at 90 degrees: zxing swaps the crop rect for its frames
        val shot = SourceData(ByteArray(40 * 20 * 3 / 2), 40, 20, ImageFormat.NV21, 90)
        val handler = Handler(Looper.getMainLooper())
        // Passes takeAndCropRequest as the request code and a null camera. The test passes if the
        // call returns without throwing.
        CvCameraView.BookDecoder::class.java.getDeclaredMethod("cropFrame", SourceData::class.java, Int::class.java, Handler::class.java)
            .apply { isAccessible = true }.invoke(CvCameraView.BookDecoder(null, handler), shot, CvCameraView.takeAndCropRequest, handler)
    }

    @Test
    fun eachPageShotInTurnIsCroppedAlongItsOwnContour() {
        // the camera hands each requested preview frame to the last request, as a one-shot callback
        var pending: PreviewCallback? = null
        // isOpen always answers true. requestPreview only stores the callback, so the test decides
        // when a frame arrives.
        val camera = object : CameraInstance(RuntimeEnvironment.getApplication()) {
            override fun isOpen() = true
            override fun requestPreview(callback: PreviewCallback) { pending = callback }
        }
        val crops = mutableListOf<CvCropResult>()
        // Collects the CvCropResult of every takeAndCropResult message and returns true for every
        // message.
        val handler = Handler(Looper.getMainLooper()) { if (it.what == CvCameraView.takeAndCropResult) crops.add(it.obj as CvCropResult); true }
        // a frame goes to the decoder, which then asks for the next one
        fun frame(width: Int, height: Int) {
            // pending is cleared before onPreview runs, so the wait below ends only when the
            // decoder makes a new request.
            pending!!.also { pending = null }.onPreview(SourceData(ByteArray(width * height * 3 / 2), width, height, ImageFormat.NV21, 0))
            Screens.idleUntil { pending != null }
        }
        val decoder = CvCameraView.BookDecoder(camera, handler).apply { start() }
        // Two pages, 40 × 20 and 60 × 30. Each page gets one frame, then takePicture, then a
        // second frame, and the loop waits until that page's crop has arrived.
        for ((page, size) in listOf(40 to 20, 60 to 30).withIndex()) {
            frame(size.first, size.second)
            decoder.takePicture()
            frame(size.first, size.second)
            Screens.idleUntil { crops.size == page + 1 }
        }
        decoder.stop()
        // the stand-in's contour is each frame inset by a tenth
        assertEquals(listOf(4 to 2, 6 to 3), crops.map { it.anchorPoint.first().let { p -> p.x to p.y } })
    }
}
