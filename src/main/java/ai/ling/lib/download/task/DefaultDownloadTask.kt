/*
 * Checks a download request and, if it passes, downloads the URL into a file under cacheDir,
 * sending start, error, progress and finish events to the listeners on the main thread. start()
 * checks, in order, the network, the URL and the cache directory, creating the directory if it is
 * missing. The first failed check posts one error and ends the call. An empty file name is
 * replaced with a random one. Progress adds the file's existing length to both counts and is
 * forwarded only when the whole-number percent changes.
 */
package ai.ling.lib.download.task

import ai.ling.lib.download.model.DownloadStart
import ai.ling.lib.download.model.ErrorMsg
import ai.ling.lib.download.net.client.ResponseListener
import ai.ling.lib.download.net.service.DownloadService
import ai.ling.lib.download.repo.DownloadRepository
import ai.ling.lib.download.task.entity.DownloadInfo
import ai.ling.lib.download.task.exception.DownloadTaskException
import ai.ling.lib.skel.extension.logInfo
import ai.ling.lib.skel.util.NetworkUtil

import android.os.Handler
import android.os.Looper

import java.io.File
import java.util.UUID

internal class DefaultDownloadTask(
    val downloadInfo: DownloadInfo
) : DownloadTask {
    /**
     * Bound to the main looper, so callbacks reach the UI thread even when start() runs on a
     * TaskExecutor pool thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun start() {
        if (!NetworkUtil.isNetworkAvailable(downloadInfo.context)) {
            postOnHandler { downloadInfo.listener?.onError(DownloadTaskException("network is not available.")) }
            return
        }
        if (downloadInfo.downloadUrl.isEmpty()) {
            postOnHandler { downloadInfo.listener?.onError(DownloadTaskException("downloadUrl can not be empty.")) }
            return
        }
        if (downloadInfo.cacheDir.isFile) {
            postOnHandler { downloadInfo.listener?.onError(DownloadTaskException("cacheDir can not be file")) }
            return
        }
        // A missing directory is created here, and if creation fails no download is attempted.
        if (!downloadInfo.cacheDir.exists() && !downloadInfo.cacheDir.mkdirs()) {
            postOnHandler { downloadInfo.listener?.onError(DownloadTaskException("can not create dir: ${downloadInfo.cacheDir.absolutePath}")) }
            return
        }
        if (downloadInfo.cacheFileName.isEmpty()) {
            // The generated name is written back into downloadInfo, so the caller can find the
            // file that was used.
            downloadInfo.cacheFileName = UUID.randomUUID().toString()
        }
        val localFile = File(downloadInfo.cacheDir, downloadInfo.cacheFileName)
        // bytes already on disk from an earlier download, added to the reported progress
        var originDownloadedSize = localFile.length()
        var lastPercent = 0
        DownloadRepository.download(downloadInfo.downloadUrl, localFile, object : ResponseListener<DownloadStart>{
             override fun onSuccess(responseData: DownloadStart) {
                 logInfo(this, "start download.")
                 postOnHandler { downloadInfo.listener?.onStart() }
             }

             override fun onFailure(errorMsg: ErrorMsg) {
                 postOnHandler { downloadInfo.listener?.onError(DownloadTaskException(errorMsg.getErrorMsg())) }
             }

         }, object : DownloadService.ProgressListener {
             override fun onProgress(downloadedSize: Long, totalSize: Long, done: Boolean) {
                 postOnHandler {
                     // For example, originDownloadedSize 500, downloadedSize 250 and totalSize 500
                     // give 750 / 1000, which is 75 percent.
                     val percent = calculatePercent(originDownloadedSize + downloadedSize, originDownloadedSize + totalSize)
                     // progressListener is called only when the percent differs from the last
                     // value sent, not on every chunk.
                     if (lastPercent != percent) {
                         lastPercent = percent
                         downloadInfo.progressListener(percent)
                     }
                     if (done) {
                         // Resets the counters captured by this start() call once the finish
                         // callback is about to be sent.
                         lastPercent = 0
                         originDownloadedSize = 0
                         downloadInfo.listener?.onFinish()
                     }
                 }
             }
         })

    }


    private fun postOnHandler(function: () -> Unit) {
        handler.post {
            function()
        }
    }

    /**
     * The result is truncated, not rounded, so 999 of 1000 gives 99. A total of 0 with 0
     * downloaded is NaN, which toInt turns into 0.
     */
    private fun calculatePercent(downloaded: Long, total: Long) = ((downloaded.toFloat() / total) * 100).toInt()
}
