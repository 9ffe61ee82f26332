/*
 * Runs a single camera decode, or decodes a picture picked from the gallery, and hands the text to
 * onScanned. onScanned pauses the camera, sets the activity's OK result with the text, shows the
 * overlay and plays the success animation. The animation's end finishes the activity. The camera
 * view follows onResume and onPause. The layout views are assigned by CommonScanFragmentLayout
 * inside viewGenerator, so they exist only after the view is built; subclasses may override
 * onScanned.
 */
package ai.ling.luka.app.unit.commonscan

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.LukaAnimationView
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.unit.commonscan.CommonScanKeys.barCodeType
import ai.ling.luka.app.view.ToastHelper
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoderFactory
import com.journeyapps.barcodescanner.DefaultDecoderFactory

/**
 * Scans one QR or bar code (CommonScanKeys.keyScanType) from the camera, or from a picture of
 * the gallery, and hands its text back to the caller.
 */
open class CommonScanFragment : BaseFragment() {

    /**
     * Compared with barCodeType to choose the bar-code decoder for gallery pictures; any other
     * value, including null, uses the QR decoder.
     */
    var scanType: String? = null
    lateinit var barcodeView: BarcodeView
    lateinit var rootLayout: View
    lateinit var luckAnimationView: LukaAnimationView
    /**
     * Only these linear formats are decoded, so a QR code in a picture is not found in bar mode.
     */
    val barDecoderFactory: DecoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39))
    val qrDecoderFactory: DecoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))

    private val galleryRequestCode = 1

    init {
        viewGenerator = { CommonScanFragmentLayout(this@CommonScanFragment).invoke(this) }
    }

    val scanCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            onScanned(result.text)
        }

        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
        }
    }

    override fun initViews() {
        super.initViews()
        // decodeSingle delivers one result to scanCallback and then stops decoding.
        barcodeView.decodeSingle(scanCallback)
        // The success animation closes the screen once it has played.
        luckAnimationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                activity?.finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    /**
     * The text goes back at once; the screen closes after the success animation.
     */
    open fun onScanned(text: String) {
        barcodeView.pause()
        // The result is set before the animation plays, so the caller gets the text even if the
        // screen closes by some other route.
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(CommonScanKeys.resultCode, text))
        rootLayout.show()
        luckAnimationView.playAnimation()
    }

    fun openMyGallery() {
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), galleryRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Results for other requests, a cancelled pick or a missing uri end here.
        if (requestCode != galleryRequestCode || resultCode != Activity.RESULT_OK || uri == null) {
            return
        }
        // The picture is read into ARGB pixels for zxing's luminance source; a stream that can't
        // be opened or decoded, or a picture with no code, gives null text.
        val text = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }?.let { bitmap ->
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val factory = if (scanType == barCodeType) barDecoderFactory else qrDecoderFactory
            factory.createDecoder(mapOf<DecodeHintType, Any>()).decode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))?.text
        }
        // When no code is found, the screen stays open and a toast tells the user.
        if (text == null) {
            ToastHelper.show(getString(R.string.scancode_hint_not_found))
        } else {
            onScanned(text)
        }
    }
}
