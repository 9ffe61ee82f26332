package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.OperationApi
import ai.ling.luka.app.repo.network.ApiClient
import io.reactivex.a.b.a_2
import io.reactivex.p
import okhttp3.aa

object OperationRepository {
    private var api = ApiClient.createService(OperationApi::class.java)
    /**
     * No response transformer is applied here; callers handle the raw result themselves.
     */
    fun getOperation(operationId: String): p<aa> {
        return api.getOperation(operationId)
            .a(a_2.a())
    }

    fun getOperationStatus(operationId: String): p<aa> {
        return api.getTestOperation(operationId)
            .a(a_2.a())
    }
}
