/*
 * A download task is a Runnable whose run() only calls start(), and it has start, error and finish
 * callbacks.
 */
package ai.ling.lib.download.task

import ai.ling.lib.download.task.exception.TaskException

internal interface DownloadTask : Runnable {

    fun start()

    override fun run() {
        start()
    }

    interface Listener {

        fun onStart()
        fun onError(exception: TaskException)
        fun onFinish()

    }
}
