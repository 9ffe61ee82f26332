/*
 * Starts a resumable download. It requests bytes from the local file's current length, then uses
 * the response headers to decide whether the file is already complete. If it is not, the body is
 * written to the file on a background thread. Outcomes go to the ResponseListener, and byte
 * progress goes through ProgressInterceptor.
 */
package ai.ling.lib.download.repo

import ai.ling.lib.download.constant.downloadedCode
import ai.ling.lib.download.constant.errorCode
import ai.ling.lib.download.constant.timeoutCode
import ai.ling.lib.download.model.DownloadStart
import ai.ling.lib.download.model.ErrorMsg
import ai.ling.lib.download.net.client.ApiClient
import ai.ling.lib.download.net.client.ProgressInterceptor
import ai.ling.lib.download.net.client.ResponseListener
import ai.ling.lib.download.net.service.DownloadService
import ai.ling.lib.skel.extension.logInfo
import ai.ling.lib.skel.extension.messageOf
import ai.ling.lib.skel.util.FileUtils
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.ResponseBody
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 文件下载仓库类
 *
 */
object DownloadRepository {

    /**
     * 下载
     */
    fun download(fileUrl: String,
                 writeTo: File,
                 responseListener: ResponseListener<DownloadStart>,
                 progressListener: DownloadService.ProgressListener) {
        // 从本地文件已有的长度处继续下载
        val range = "bytes=${if (writeTo.exists()) writeTo.length() else 0}-"
        // A 1000-byte file sends "bytes=1000-", and a missing file sends "bytes=0-".
        // addInterceptor runs first, so the service uses the client that carries this listener.
        ApiClient
                .addInterceptor(ProgressInterceptor(progressListener))
                .createService(DownloadService::class.java)
                .download(fileUrl, range)
                .enqueue(DownloadCallback(responseListener, writeTo))
    }

    private class DownloadCallback(private val responseListener: ResponseListener<DownloadStart>,
                                   private val writeTo: File): Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            // Transport failures report errorCode, and a null message becomes the text "null".
            responseListener.onFailure(ErrorMsg(errorCode, t.message ?: "null"))
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                // The total comes from the part after the slash in Content-Range, so "bytes
                // 1000-4999/5000" gives 5000. An empty or absent Content-Range falls back to
                // Content-Length. With neither header the total is null, which never matches the
                // file length.
                val realTotalSize = response.headers().get("Content-Range")?.let {
                    if (it.isNotEmpty()) {
                        it.split("/")[1].toLong() }
                    else response.headers().get("Content-Length")?.toLongOrNull() }
                        ?: response.headers().get("Content-Length")?.toLongOrNull()
                logInfo(this@DownloadCallback, "realTotalSize = $realTotalSize; downloaded size = ${writeTo.length()}")
                if (writeTo.exists() && writeTo.length() == realTotalSize) {
                    // Closing the unread body releases the connection; a complete file is reported
                    // through onFailure with downloadedCode.
                    response.body()?.close()
                    responseListener.onFailure(ErrorMsg(downloadedCode, "文件已经下载"))
                } else {
                    // onSuccess only signals that writing is starting; completion shows only
                    // through the progress listener's done flag.
                    responseListener.onSuccess(DownloadStart())
                    doAsync {
                        try {
                            FileUtils.writeStream(response.body().byteStream(), writeTo)
                        } catch (e: IOException) {
                            // SocketTimeoutException is an IOException subtype, so it is singled
                            // out here to report timeoutCode.
                            if (e is SocketTimeoutException) {
                                responseListener.onFailure(ErrorMsg(timeoutCode, "网络超时"))
                            } else {
                                responseListener.onFailure(ErrorMsg(errorCode, e.messageOf()))
                            }
                        }
                    }
                }
            } else {
                // The HTTP status itself becomes the error code.
                responseListener.onFailure(ErrorMsg(response.code(), response.message()))
            }
        }
    }
}
