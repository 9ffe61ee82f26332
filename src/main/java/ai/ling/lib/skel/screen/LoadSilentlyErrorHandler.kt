/*
 * Shows the failure's message as a short toast on the screen, with no condition.
 */
package ai.ling.lib.skel.screen

import ai.ling.lib.skel.extension.messageOf

internal class LoadSilentlyErrorHandler(private val screen: BaseScreen) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        screen.showToast(it.messageOf())
    }
}
