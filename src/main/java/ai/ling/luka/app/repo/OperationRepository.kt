/*
 * Loads an operation's response body by id, either the live one or a preview, and delivers it on
 * the Android main thread.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.OperationApi
import ai.ling.luka.app.repo.network.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import okhttp3.ResponseBody

object OperationRepository {
    private var api = ApiClient.createService(OperationApi::class.java)
    /**
     * Neither method applies ApiClient.responseTransformer, so callers receive the raw
     * ResponseBody and must parse it themselves.
     */
    fun getOperation(operationId: String): Observable<ResponseBody> {
        return api.getOperation(operationId)
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getOperationPreview(operationId: String): Observable<ResponseBody> {
        // The preview sends the same id to the getTestOperation endpoint.
        return api.getTestOperation(operationId)
            .observeOn(AndroidSchedulers.mainThread())
    }
}
