/*
 * Wraps a response body so that each read of its source reports the bytes read so far to a
 * progress listener; length and type pass straight through.
 */
package ai.ling.lib.download.net.client

import ai.ling.lib.download.net.service.DownloadService
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

/**
 * 下载进度响应体
 *
 */
class ProgressResponseBody(val responseBody: ResponseBody,
                           val downloadProgressListener: DownloadService.ProgressListener): ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long
            = responseBody.contentLength()

    override fun contentType(): MediaType?
            = responseBody.contentType()

    /**
     * The source is built once and cached, so repeated calls share one byte counter.
     */
    override fun source(): BufferedSource?
            = if (bufferedSource == null) {
        Okio.buffer(wrapSource(responseBody.source())).also { bufferedSource = it }
    } else bufferedSource

    private fun wrapSource(source: Source): Source {
        return object: ForwardingSource(source) {

            private var totalBytes = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount) // 记录下载文件大小
                // A read of -1 marks the end: it adds nothing and reports done. For example, an
                // 8292-byte body read as 8192, then 100, then -1 gives (8192, 8292, false), (8292,
                // 8292, false), (8292, 8292, true).
                totalBytes += if (bytesRead != -1L) bytesRead else 0
                // 回调下载进度
                downloadProgressListener.onProgress(totalBytes, responseBody.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
