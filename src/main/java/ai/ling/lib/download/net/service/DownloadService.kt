/*
 * A Retrofit endpoint for a ranged GET to a full URL, plus the callback that ProgressResponseBody
 * invokes on each read.
 */
package ai.ling.lib.download.net.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 下载服务
 *
 */
interface DownloadService {

    /**
     * Streaming leaves the body unbuffered, so it can be copied to disk as it arrives.
     */
    @Streaming
    @GET
    fun download(@Url fileUrl: String, @Header("Range") range: String): Call<ResponseBody>

    interface ProgressListener {

        /**
         * 下载进度回调
         *
         * @param totalBytes 已下载的字节数
         * @param contentLength 响应内容的大小
         * @param done 是否已下载完成
         */
        fun onProgress(totalBytes: Long, contentLength: Long, done: Boolean)

    }
}
