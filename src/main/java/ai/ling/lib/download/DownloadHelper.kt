/*
 * Turns download progress callbacks into percent updates on the UI thread. ProgressListener shares
 * mutable offset and last-percent refs with whoever creates it and adds the offset to both byte
 * counts. It reports a percent only when it changes, and on finish it resets both refs and passes
 * the file to onDone. No-op callback objects are also defined.
 */
package ai.ling.lib.download

import ai.ling.lib.download.net.service.DownloadService
import ai.ling.lib.download.model.ErrorMsg
import android.content.Context
import java.io.File
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.runOnUiThread

class DownloadHelper {

    /**
     * Must be set before any progress arrives, because ProgressListener reads it for runOnUiThread
     * and an unset lateinit throws.
     */
    lateinit var context: Context

    class ProgressListener(
        private val helper: DownloadHelper,
        private val offset: Ref.LongRef,
        private val lastPercent: Ref.IntRef,
        private val onPercent: (Int) -> Unit,
        private val onDone: (File) -> Unit,
        private val file: File
    ) : DownloadService.ProgressListener {
        override fun onProgress(loaded: Long, total: Long, finished: Boolean) {
            helper.context.runOnUiThread {
                // For example, an offset of 500 plus 250 of 500 loaded gives 750 of 1000, so the
                // percent is 75.
                val percent = helper.computePercent(loaded + offset.element, total + offset.element)
                if (lastPercent.element != percent) {
                    lastPercent.element = percent
                    onPercent(percent)
                }
                if (finished) {
                    lastPercent.element = 0
                    offset.element = 0
                    onDone(file)
                }
            }
        }
    }

    private object IgnorePercentA : (Int) -> Unit {
        override fun invoke(percent: Int) {
        }
    }

    private object IgnorePercentB : (Int) -> Unit {
        override fun invoke(percent: Int) {
        }
    }

    private object IgnoreError : (ErrorMsg) -> Unit {
        override fun invoke(error: ErrorMsg) {
        }
    }

    /**
     * Truncates toward zero. A total of 0 gives NaN or infinity, which toInt turns into 0 or
     * Int.MAX_VALUE.
     */
    private fun computePercent(downloaded: Long, total: Long) =
        (downloaded.toFloat() / total * 100L).toInt()
}
