/*
 * Adapts an RxJava Observer to two lambdas: each value goes to dataHandler, and each error becomes
 * an ErrorEntity with an ApiConfig code and a user-facing message before it reaches errorHandler.
 * Disposal is a local flag that onNext and onError check. onSubscribe keeps no upstream
 * Disposable, so dispose only silences the callbacks and does not stop the source.
 */
package ai.ling.luka.app.rx

import ai.ling.luka.app.constant.ApiConfig
import ai.ling.luka.app.repo.ErrorEntity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException
import retrofit2.HttpException

open class ErrorHandlingObserver<T>(
    private val dataHandler: (T) -> Unit = {},
    private val errorHandler: (ErrorEntity) -> Unit = {}
) : Disposable, Observer<T> {
    private var disposed = false
    private val networkDisconnectedMessage = "网络已断开，请检查设置"
    private val timeoutMessage = "网络连接超时，请稍后重试"
    private val serverErrorMessage = "服务端异常"
    private val insecureServerMessage = "正在访问不安全的服务器"

    override fun isDisposed() = disposed

    override fun dispose() {
        disposed = true
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onError(error: Throwable) {
        if (disposed) {
            return
        }

        // This is the fallback for anything unmatched below, including an IOException whose cause
        // is not an EOFException. It uses codeNeg1000 with the raw message, or an empty string
        // when there is none.
        var realError = ErrorEntity(ApiConfig.codeNeg1000, error.message ?: "")
        // Branches are tried in order, so SSLPeerUnverifiedException must come before its parent
        // SSLException, and each specific IOException subclass must come before the IOException
        // branch.
        when {
            error is UnknownHostException -> {
                realError = ErrorEntity(ApiConfig.codeNeg1001, networkDisconnectedMessage)
            }
            error is SSLPeerUnverifiedException -> {
                realError = ErrorEntity(ApiConfig.codeNeg1004, insecureServerMessage)
            }
            error is SSLException -> {
                realError = ErrorEntity(ApiConfig.codeNeg1001, timeoutMessage)
            }
            error is SocketTimeoutException -> {
                realError = ErrorEntity(ApiConfig.codeNeg1002, timeoutMessage)
            }
            error is HttpException -> {
                realError = ErrorEntity(ApiConfig.codeNeg1003, serverErrorMessage)
            }
            error is IOException -> {
                val cause = error.cause
                if (cause is EOFException) {
                    realError = ErrorEntity(ApiConfig.codeNeg1001, networkDisconnectedMessage)
                }
            }
            error is ErrorEntity -> {
                realError = ErrorEntity(error.errCode, error.message)
            }
        }

        errorHandler(realError)
    }

    override fun onNext(value: T & Any) {
        if (disposed) {
            return
        }

        dataHandler(value)
    }

    override fun onComplete() {
        // just a placeholder
    }
}
