/*
 * Body for an Anko async block. It runs the loader in the calling thread and hands the result to
 * dataProcessor through uiThread. If the loader throws, the throwable is logged and passed to
 * errorHandler, and dataProcessor is not called.
 */
package ai.ling.lib.skel.screen

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import ai.ling.lib.skel.extension.logError
import ai.ling.lib.skel.extension.logInfo

private class ScreenStackActivityLoad4(private val loader: () -> Any?, private val dataProcessor: (Any?) -> Unit, private val errorHandler: (Throwable) -> Unit) : (AnkoAsyncContext<ScreenStackActivity>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<ScreenStackActivity>) {
        try {
            receiver.logInfo("doAsync start")
            val data = loader()
            receiver.uiThread {
                dataProcessor(data)
            }
            receiver.logInfo("doAsync end")
        } catch (t: Throwable) {
            receiver.logError(t)
            errorHandler(t)
        }
    }
}
