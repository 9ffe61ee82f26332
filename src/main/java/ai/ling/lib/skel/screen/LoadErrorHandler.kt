/*
 * Shows the failure's message as a short toast on the screen unless isSilently is set.
 */
package ai.ling.lib.skel.screen

import ai.ling.lib.skel.extension.messageOf

internal class LoadErrorHandler(
        private val screen: BaseScreen,
        private val isSilently: Boolean
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        if (!isSilently) {
            screen.showToast(it.messageOf())
        }
    }
}
