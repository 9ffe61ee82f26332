/*
 * Checks that one ErrorHandlingObserver turns each failure it is given into the errCode its error
 * handler receives.
 */
package ai.ling.luka.app.rx

import ai.ling.luka.app.repo.ErrorEntity
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ErrorHandlingObserverTest {

    @Test
    fun errorsReachTheHandlerWithTheirCodes() {
        val codes = mutableListOf<Int>()
        val observer = ErrorHandlingObserver<Unit>(errorHandler = { codes += it.errCode })
        // One observer gets every error in turn, so the handler has to run on each onError call,
        // not just the first.
        listOf(UnknownHostException(), SSLPeerUnverifiedException(""), SocketTimeoutException(),
            HttpException(Response.error<Unit>(500, ResponseBody.create(null, ""))), IOException(EOFException()),
            ErrorEntity(10002, "Wrong password"), IllegalStateException()).forEach(observer::onError)
        // Codes pair with the errors by position: an unknown host and an IOException around an EOF
        // both give -1001, the ErrorEntity keeps its own 10002, and an IllegalStateException gives
        // -1000.
        assertEquals(listOf(-1001, -1004, -1002, -1003, -1001, 10002, -1000), codes)
    }
}
