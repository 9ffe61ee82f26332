/*
 * Holds process-wide networking state: app and device identity, the bearer token and one Retrofit
 * instance. init must run first, because it stores the identity values, restores a persisted token
 * and builds the OkHttp client and Retrofit. HeaderInterceptor reads these fields on every
 * request, so a token change through setToken or clearToken applies to the next call.
 * responseTransformer unwraps LukaResponse envelopes and turns some error codes into app-wide
 * events.
 */
package ai.ling.luka.app.repo.network

import ai.ling.luka.app.constant.ApiConfig
import ai.ling.luka.app.constant.LoginRequiredEvent
import ai.ling.luka.app.constant.UserDataOutdatedEvent
import ai.ling.luka.app.constant.ServerNoticeEvent
import ai.ling.luka.app.popup.PopupsEntity
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.request.LukaRequest
import ai.ling.luka.app.repo.entity.request.LukaRequestListWrapper
import ai.ling.luka.app.repo.entity.request.LukaRequestWrapper
import ai.ling.repo.FileCache
import ai.ling.repo.util.JsonUtils
import ai.ling.skel.utils.Logger

import android.text.TextUtils
import android.util.Log

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private val TOKEN_KEY = "token"

    val tokenKey: String
        get() = TOKEN_KEY

    val acceptLanguage: String
        get() = hashMapOf("zh-Hans" to "zh_CN", "en" to "en_US")["zh-Hans"]!!


    val isChineseLanguage: Boolean
        get() = acceptLanguage.startsWith("zh_")


    private var hostUrl = "" // 服务器地址
    private var udid = ""    // UDID
    private var appName = ""
    private var versionName = ""
    private var appVersionCode = ""
    private var deviceType = ""
    private var channel = ""
    /**
     * Kept in step with the FileCache entry by setToken and clearToken; an empty value means there
     * is no token.
     */
    private var token = ""

    val region: String get() = UserRepository.countryCode

    fun isMainlandChina(): Boolean {
        // True only when UserRepository reports the country code "CN".
        return (region ?: "CN") == "CN"
    }

    private lateinit var retrofit: Retrofit
    private lateinit var cacheDir: File

    private val APP_TAG = "LING"

    fun init(
        hostUrl: String,
        appName: String,
        versionName: String,
        deviceType: String,
        udid: String,
        channel: String,
        cacheDir: File,
        apiVersion: String,
        appVersionCode: String
    ) {

        ApiClient.hostUrl = hostUrl
        ApiClient.appName = appName
        ApiClient.versionName = versionName
        ApiClient.deviceType = deviceType
        ApiClient.udid = udid
        ApiClient.channel = channel
        ApiClient.appVersionCode = appVersionCode
        ApiClient.cacheDir = cacheDir

        // A token saved by an earlier setToken is restored, so requests made after a restart carry
        // it again.
        val token = FileCache.getDefault().getString(TOKEN_KEY)
        if (!TextUtils.isEmpty(token)) {
            setToken(token)
        }

        // Application interceptors run in order, so the logger sees requests after
        // HeaderInterceptor has changed them. For a pinned host, a connection is accepted when any
        // one of the three pins matches its certificate chain.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor(apiVersion))
            .addInterceptor(HttpLoggingInterceptor(NetworkLogger).setLevel(HttpLoggingInterceptor.Level.BASIC))
            .certificatePinner(
                CertificatePinner.Builder()
                    .add("*.api-server.example", "sha256/KiS9CfmDXrKgKPXp5L0XQ8u53b42BL+FPeMls2s0p7I=")
                    .add("*.api-server.example", "sha256/TZWTjQMHbx2bS/2ETpVb0QzAYKISDhBArq7Otd5XSRQ=")
                    .add("*.api-server.example", "sha256/reA5clharz1QREZ0Lf86/UFXPvHe0poYo3AX/eFMBjI=")
                    .build()
            )
            .build()


        retrofit = Retrofit.Builder()
            .baseUrl(hostUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(JsonUtils.gson))
            .client(okHttpClient)
            .build()
        // Installs a global RxJava handler so errors that no subscriber can receive are logged
        // instead of reaching the thread's uncaught exception handler.
        RxJavaPlugins.setErrorHandler(ErrorLogger);
    }


    /**
     * Requires init to have run first; otherwise the lateinit retrofit throws
     * UninitializedPropertyAccessException.
     */
    fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    fun setToken(token: String) {
        // An empty token is ignored and leaves the current one in place; only clearToken removes
        // it.
        if (!TextUtils.isEmpty(token)) {
            ApiClient.token = token
            FileCache.getDefault().putString(TOKEN_KEY, token)
            Logger.info("set token: %s", "***")
        }
    }

    fun clearToken() {
        token = ""
        FileCache.getDefault().remove(TOKEN_KEY)
    }

    /**
     * Reads the persisted copy directly, not the in-memory field.
     */
    fun getStoredToken(): String? {
        return FileCache.getDefault().getString(TOKEN_KEY)

    }

    /**
     * With no token set this is "Bearer " with nothing after it, and HeaderInterceptor still sends
     * it.
     */
    val bearerToken: String
        get() = "Bearer $token"

    /**
     * A fixed address that does not depend on the hostUrl passed to init.
     */
    val baseUrl: String
        get() = "https://api-server.example/"


    fun <T> wrapRequest(bodyEntity: LukaRequest<T>): LukaRequestWrapper<T> {
        return LukaRequestWrapper(bodyEntity)
    }

    fun <T> wrapRequestList(bodyEntityList: List<LukaRequest<T>>): LukaRequestListWrapper<T> {
        return LukaRequestListWrapper(bodyEntityList)
    }

    /*
    使用unwrap方法后，统一对errno进行操作
     */
    fun <T> responseTransformer(): ObservableTransformer<LukaResponse<T>, T> {

        // A successful response emits its data. ApiConfig.code10007 and code10001 post
        // LoginRequiredEvent, code10025 posts UserDataOutdatedEvent and code10055 posts
        // ServerNoticeEvent. These four end in a Throwable with an empty message, so the event
        // carries their meaning. Any other code becomes an ErrorEntity with errno and errmsg, or
        // "" when errmsg is null.
        return ObservableTransformer { upstream -> upstream.flatMap<T> { response ->
            if (response.isSuccessful) {
                if (response.data is PopupsEntity) {
                    Log.e("PopupsEntity", "PopupsEntity is ${response.data}")
                }

                return@flatMap Observable.just<T>(response.data)
            } else {
                when (val errno: Int = response.errno) {
                    ApiConfig.code10007, ApiConfig.code10001 -> {
                        LoginRequiredEvent().post()
                        return@flatMap Observable.error<T>(Throwable(""))
                    }
                    ApiConfig.code10025 -> {
                        UserDataOutdatedEvent().post()
                        return@flatMap Observable.error<T>(Throwable(""))
                    }
                    ApiConfig.code10055 -> {
                        // errmsg is asserted non-null here, so a code10055 response without a
                        // message raises NullPointerException inside flatMap, and the subscriber
                        // receives that as its error.
                        ServerNoticeEvent(response.errmsg!!).post()
                        return@flatMap Observable.error<T>(Throwable(""))
                    }
                    else -> return@flatMap Observable.error<T>(ErrorEntity(errno, response.errmsg ?: ""))
                }

            }
        }
        }
    }

    /**
     * Rewrites every outgoing request with the API version, app and device identity and the token,
     * reading ApiClient's fields at call time.
     */
    private class HeaderInterceptor(internal var apiVersion: String) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var original = chain.request()
            val builder = original.newBuilder()
            try {
                // The full URL string is compared below, so only a URL exactly equal to hostUrl
                // followed by "app-login", with no query string, counts as login.
                val res = chain.request().url().toString()

                // With apiVersion "2" this becomes "application/vnd.luka.v2+json".
                builder.header("Accept", "application/vnd.luka.v$apiVersion+json")
                    .header("Content-Type", "application/json")
                    .header("Timestamp", "" + System.currentTimeMillis())
                    .header("Accept-Language", acceptLanguage)
                    .header("X-Device-Type", deviceType)
                    .header("X-App-Version", versionName)
                    .header("X-App-Name", appName)
                    .header("X-Channel", channel)
                    .header("UDID", udid)
                    .header(
                            "X-App-VersionCode",
                            appVersionCode
                    )


                // the login request goes out without the bearer token
                if (res != hostUrl + "app-login") {
                    builder.header("Authorization", bearerToken)
                } else {
                    builder.removeHeader("Authorization")
                }
            } catch (e: IllegalArgumentException) {
                // OkHttp throws IllegalArgumentException for a header value with characters it
                // rejects. The request still proceeds with the headers set before the failure, and
                // a LoginRequiredEvent is posted.
                LoginRequiredEvent().post()
            }
            original = builder.build()
            return chain.proceed(original)
        }


    }

    /**
     * Logs the simple class name and the message joined by ":::::".
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.error("${t.javaClass.simpleName}:::::${t.message}")
        }
    }

    private object NetworkLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Logger.debug("NETWORK %s", message)
        }
    }
}
