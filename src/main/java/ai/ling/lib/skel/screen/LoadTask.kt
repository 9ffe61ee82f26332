/*
 * Runs one load inside an Anko async block. It shows the loading state unless silent, runs loader
 * on the background thread, and hands the result to dataProcessor on the UI thread. A throwable is
 * logged, the loading state is hidden, and the throwable goes to errorHandler. With
 * hideLoadingWhenSuccess set, finally hides the loading state whatever the outcome.
 */
package ai.ling.lib.skel.screen

import ai.ling.lib.skel.extension.logError
import ai.ling.lib.skel.extension.logInfo
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LoadTask(
        private val screen: BaseScreen,
        private val isSilently: Boolean,
        private val loader: () -> Any?,
        private val dataProcessor: (Any?) -> Unit,
        private val hideLoadingWhenSuccess: Boolean,
        private val errorHandler: (Throwable) -> Unit
) : (AnkoAsyncContext<BaseScreen>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<BaseScreen>) {
        try {
            asyncContext.logInfo("doAsync start")
            if (!isSilently) {
                screen.showLoading()
            }
            val data = loader()
            // dataProcessor runs later on the UI thread, so its exceptions fall outside this try,
            // and the finally may hide loading before it runs.
            asyncContext.uiThread {
                dataProcessor(data)
            }
            asyncContext.logInfo("doAsync end")
        } catch (it: Throwable) {
            asyncContext.logError(it)
            // Skipped when hideLoadingWhenSuccess is set, because finally already hides the
            // loading state. Example: non-silent with that flag set hides it once, in finally.
            if (!isSilently && !hideLoadingWhenSuccess) {
                screen.hideLoading()
            }
            errorHandler(it)
        } finally {
            if (hideLoadingWhenSuccess) {
                screen.hideLoading()
            }
        }
    }
}
