/*
 * Robolectric tests for two scan screens: the general scanner, which hands decoded text back to
 * the screen that opened it, and the book scanner, which acts on a scanned ISBN. Each test builds
 * the activity, takes the single fragment of the expected type and feeds it a result directly,
 * with no camera involved. The book test first signs up an account with a child and then waits on
 * the main looper for the server's answer through the package's waitFor and lastToast helpers.
 * tearDown clears the stored user data after every test, so each one starts signed out.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.commonscan.CommonScanActivity
import ai.ling.luka.app.unit.commonscan.CommonScanFragment
import ai.ling.luka.app.unit.commonscan.CommonScanKeys
import ai.ling.luka.app.unit.scanbook.ScanBookActivity
import ai.ling.luka.app.unit.scanbook.ScanBookFragment
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    @After
    fun tearDown() = UserRepository.clearUserData()

    @Test
    fun decodedCodeIsHandedBack() {
        // The scan type travels as an intent extra; the fragment reads it from there, which the
        // assertion below checks.
        val intent = Intent(RuntimeEnvironment.getApplication(), CommonScanActivity::class.java)
            .putExtra(CommonScanKeys.keyScanType, CommonScanKeys.qrCodeType)
        val activity = Robolectric.buildActivity(CommonScanActivity::class.java, intent).setup().get()
        // single() fails the test if the activity holds no fragment of this type or more than one.
        val fragment = activity.fragmentManager.fragments.filterIsInstance<CommonScanFragment>().single()
        assertEquals(CommonScanKeys.qrCodeType, fragment.scanType)

        // what zxing's BarcodeView hands over once it has decoded a camera frame
        fragment.scanCallback.barcodeResult(BarcodeResult(Result("https://luka.example/q?id=7", null, null, BarcodeFormat.QR_CODE), null))

        // The result code and the decoded text are set as soon as the callback runs, before any
        // delay; only finishing waits on the looper.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("https://luka.example/q?id=7", shadowOf(activity).resultIntent.getStringExtra(CommonScanKeys.resultCode))
        // the screen closes once the success animation has played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Ten seconds of looper time is enough for the delayed close to run; without idleFor the
        // activity would still be open.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scannedIsbnAddsAKnownBookOrChecksAnUnknownOne() {
        signUp(withChild = true)
        val controller = Robolectric.buildActivity(ScanBookActivity::class.java).setup()
        val activity = controller.get()
        val fragment = activity.fragmentManager.fragments.filterIsInstance<ScanBookFragment>().single()
        // The view has to decode with the fragment's own factory, the same instance, or onScanned
        // would be driven by a different decoder.
        assertSame(fragment.barDecoderFactory, fragment.barcodeView.decoderFactory)

        // An ISBN the server knows answers with a toast saying the book was added.
        fragment.onScanned("9787500000011")
        waitFor { lastToast() == "Added to the bookshelf" }
        assertEquals("Added to the bookshelf", lastToast())

        // answers still arrive after a pause (as when the gallery was open)
        controller.pause().resume()
        // An ISBN with no match answers with a dialog instead of a toast.
        fragment.onScanned("9780000000000")
        waitFor { activity.fragmentManager.fragments.any { it is CenterCommonDialog } }
        val dialog = activity.fragmentManager.fragments.filterIsInstance<CenterCommonDialog>().single()
        assertTrue(dialog.content.startsWith("This book is not in the library yet"))
    }
}
