/*
 * Holds one shared OkHttp client and Retrofit instance and hands out service proxies from it.
 * addInterceptor swaps in a rebuilt client and Retrofit and also stores the new Retrofit for the
 * calling thread. createService prefers that thread's copy, so call addInterceptor then
 * createService on the same thread.
 */
package ai.ling.lib.download.net.client

import okhttp3.logging.HttpLoggingInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * api客户端
 *
 */
object ApiClient {

    private val okHttpClientBuilder = OkHttpClient.Builder()

    private var okHttpClient: OkHttpClient = okHttpClientBuilder
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.HEADERS))
            .build()

    private val gson: Gson = GsonBuilder().create()

    private val retrofitBuilder = Retrofit.Builder()

    private val threadRetrofit = ThreadLocal<Retrofit>()

    private var retrofit: Retrofit = retrofitBuilder
            .baseUrl("https://api.example")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .build()

    @Synchronized
    fun addInterceptor(interceptor: Interceptor): ApiClient {
        val okHttpClient = this.okHttpClient
                .newBuilder()
                .apply {
                    // Clearing drops the interceptor added by the previous call, so progress
                    // listeners never pile up; header-only logging is then re-added first.
                    this.interceptors().clear()
                    this.addInterceptor(HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.HEADERS))
                    this.addInterceptor(interceptor)
                }
                .build()
                .also { this.okHttpClient = it }
        // The shared builder still holds the base URL and Gson converter; only the client changes.
        retrofit = retrofitBuilder
                .client(okHttpClient)
                .build()
                .also { threadRetrofit.set(it) }
        return this
    }

    /**
     * Threads that never called addInterceptor get the shared instance.
     */
    @Synchronized
    fun <T: Any> createService(clazz: Class<T>): T
            = (threadRetrofit.get() ?: retrofit).create(clazz)
}
