/*
 * Runs one file download through DownloadRepository and reports back on the main thread. The
 * secondary constructor turns a progress lambda and an end lambda into the DownloadInfo listener,
 * so onEnd receives null on finish and the exception on error. start checks the network, URL and
 * target directory, picks a random name when none is given and removes any old file before handing
 * off, and each failed check posts onError and returns. DownloadCallback reports start or failure,
 * while DownloadProgressListener records the worker thread for cancel, reports changed percentages
 * and fires onFinish once when done.
 */
package ai.ling.luka.app.utils

import ai.ling.lib.download.model.DownloadStart
import ai.ling.lib.download.model.ErrorMsg
import ai.ling.lib.download.net.client.ResponseListener
import ai.ling.lib.download.net.service.DownloadService
import ai.ling.lib.download.repo.DownloadRepository
import ai.ling.lib.download.task.DownloadTask as BaseDownloadTask
import ai.ling.lib.download.task.entity.DownloadInfo
import ai.ling.lib.download.task.exception.DownloadTaskException
import ai.ling.lib.download.task.exception.TaskException
import ai.ling.lib.skel.util.NetworkUtil
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.UUID

internal class DownloadTask(val downloadInfo: DownloadInfo) : BaseDownloadTask {

    /** Downloads url into file; onEnd gets null once the file is written, else the error. */
    constructor(context: Context?, url: String, file: File, onProgress: (percent: Int) -> Unit, onEnd: (TaskException?) -> Unit) :
        this(DownloadInfo(context, url, file.parentFile, file.name, object : BaseDownloadTask.Listener {
            override fun onStart() {}
            override fun onError(exception: TaskException) = onEnd(exception)
            override fun onFinish() = onEnd(null)
        }, onProgress))

    /**
     * Set from inside onProgress, so it is null until the first progress callback.
     */
    private var downloadThread: Thread? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards onFinish so it is delivered at most once for this task.
     */
    private var cancelled = false

    fun cancel() {
        // Interrupts the thread that last reported progress; before any progress has arrived this
        // does nothing.
        downloadThread?.interrupt()
    }

    /**********************线程调度*******************************/
    private fun postToMainThread(block:()->Unit){
        // Every listener call goes through here so callers receive events on the main looper,
        // whatever thread start or the download runs on.
        mainHandler.post(block)
    }
    /***********************线程调度end********************************/

    override fun start() {
        if (!NetworkUtil.isNetworkAvailable(downloadInfo.context)) {
            postToMainThread {
                downloadInfo.listener?.onError(DownloadTaskException("network is not available."))
            }
            return
        }
        if (downloadInfo.downloadUrl.isEmpty()) {
            postToMainThread {
                downloadInfo.listener?.onError(DownloadTaskException("downloadUrl can not be empty."))
            }
            return
        }
        if (downloadInfo.cacheDir.isFile) {
            postToMainThread {
                downloadInfo.listener?.onError(DownloadTaskException("cacheDir can not be file"))
            }
            return
        }
        if (!downloadInfo.cacheDir.exists()) {
            if (downloadInfo.cacheDir.mkdirs() == false) {
                postToMainThread {
                    downloadInfo.listener?.onError(DownloadTaskException("can not create dir: ${downloadInfo.cacheDir.absolutePath}"))
                }
                return
            }
        }
        // An empty name is replaced by a random UUID string so the target is always a named file
        // inside cacheDir.
        if (downloadInfo.cacheFileName.isEmpty()) {
            downloadInfo.cacheFileName = UUID.randomUUID().toString()
        }

        val targetFile = File(downloadInfo.cacheDir, downloadInfo.cacheFileName)

        if (targetFile.exists()) {
            // An old file at the target path is deleted before downloading, and if that fails the
            // task stops with an error.
            if (targetFile.delete() == false) {
                postToMainThread {
                    downloadInfo.listener?.onError(DownloadTaskException("can not delete file: ${targetFile.absolutePath}"))
                }
                return
            }
        }

        // Because the target was just removed or never existed, targetFile.length() is 0 here, so
        // progress starts from a base of 0.
        DownloadRepository.download(downloadInfo.downloadUrl,
            targetFile,
            DownloadCallback(),
            DownloadProgressListener(targetFile.length(), 0, targetFile))
    }

    //下载回调
    inner class DownloadCallback : ResponseListener<DownloadStart> {
        override fun onSuccess(responseData: DownloadStart) {
            postToMainThread {
                downloadInfo.listener?.onStart()
            }
        }

        override fun onFailure(errorMsg: ErrorMsg) {
            postToMainThread {
                downloadInfo.listener?.onError(DownloadTaskException(errorMsg.getErrorMsg()))
            }
        }
    }

    //下载进度回调
    inner class DownloadProgressListener(private var baseSize: Long, private var lastPercent: Int, private val targetFile: File) :
        DownloadService.ProgressListener {
        override fun onProgress(downloadedSize: Long, totalSize: Long, done: Boolean) {
            downloadThread = Thread.currentThread()
            postToMainThread {
                // Example: 512 of 2048 bytes with base 0 gives 25, and events that truncate to the
                // same percent as the last one are not reported.
                val percent = computePercent(downloadedSize + baseSize, totalSize + baseSize)
                if (lastPercent != percent) {
                    lastPercent = percent
                    downloadInfo.progressListener.invoke(percent)
                }
                // Completion needs both the done flag and the file on disk; the counters are reset
                // and the flag turns any repeated done event into a no-op.
                if (targetFile.exists() && done) {
                    lastPercent = 0
                    baseSize = 0
                    if(cancelled == false){
                        cancelled = true
                        downloadInfo.listener?.onFinish()
                    }
                }
            }
        }
    }

    private fun computePercent(downloadSize: Long, totalSize: Long): Int {
        // Float division then truncation: 999 of 1000 gives 99, and a total of 0 with 0 downloaded
        // gives NaN, which toInt turns into 0.
        return (downloadSize.toFloat() / totalSize * 100).toInt()
    }
}
