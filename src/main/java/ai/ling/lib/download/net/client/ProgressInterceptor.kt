/*
 * Runs the request, then swaps the response body for a ProgressResponseBody, so the listener hears
 * about bytes as the caller reads them.
 */
package ai.ling.lib.download.net.client

import ai.ling.lib.download.net.service.DownloadService
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 下载进度拦截器
 *
 */
class ProgressInterceptor(private val listener: DownloadService.ProgressListener): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response
            = chain.proceed(chain.request()).run {
        this.newBuilder()
                .body(ProgressResponseBody(this.body(), listener))
                .build()
    }
}
