/*
 * Checks ResourceManager against the plugin assets. The main background colour must convert to HSV
 * with a saturation near 0.04 and a value near 0.98. Icon lookup must return something, and lottie
 * names must map under plugins/ai_ling_luka_assets_app/lottie. Directory and file existence checks
 * must be false for a missing file, and a video name must give a path to a real file.
 */
package ai.ling.luka.app.ResourceManager

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResourceManagerTest {

    @Test
    fun pluginColoursAreReadAsHsv() {
        // The plugin stand-in gives backgrounds saturation 4 and value 98 (percent).
        val hsv = FloatArray(3)
        Color.colorToHSV(ResourceManager.color(AppColor.MAIN_BACKGROUND), hsv)
        // The 0.01 tolerance absorbs rounding from the colour's 8-bit channels.
        assertEquals(0.04f, hsv[1], 0.01f)
        assertEquals(0.98f, hsv[2], 0.01f)
    }

    @Test
    fun pathsLeadIntoThePluginAssetsAndMissingOnesGiveNothing() {
        assertNotNull(ResourceManager.icon(IconNormalString.NET_WORK_ERROR))
        assertEquals("plugins/ai_ling_luka_assets_app/lottie/SCAN_SUCCESS", ResourceManager.lottieStr(LottieString.SCAN_SUCCESS))
        assertTrue(ResourceManager.dirExists("IconNormalString"))
        assertTrue(ResourceManager.fileExists("IconNormalString/CPM.png"))
        assertFalse(ResourceManager.fileExists("IconNormalString/none.png"))
        // Videos are copied out of the assets to a file.
        assertTrue(File(ResourceManager.videoStr(VideoString.LAUNCH)!!).isFile)
    }
}
