/*
 * Logs a failed load against the screen with the message "doAsync error".
 */
package ai.ling.lib.skel.screen

import ai.ling.lib.skel.extension.logError

internal class LoadErrorLogger(private val screen: BaseScreen) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        screen.logError(it, "doAsync error")
    }
}
