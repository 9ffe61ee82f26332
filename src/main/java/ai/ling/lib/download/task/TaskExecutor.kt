/*
 * Download tasks run on one shared fixed pool with one thread per available processor. Tasks
 * submitted after shutdown are dropped without any error.
 */
package ai.ling.lib.download.task

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object TaskExecutor {
    private val CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors()
    private val executor: ExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE)
    fun execute(task: DownloadTask) {
        if (executor.isTerminated || executor.isShutdown) return
        executor.execute(task)
    }
}
