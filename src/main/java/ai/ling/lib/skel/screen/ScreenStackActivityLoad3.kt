/*
 * Error callback that logs a throwable from background work against the given activity.
 */
package ai.ling.lib.skel.screen

import ai.ling.lib.skel.extension.logError

private class ScreenStackActivityLoad3(private val activity: ScreenStackActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        activity.logError(it, "doAsync(activity) error")
    }
}
