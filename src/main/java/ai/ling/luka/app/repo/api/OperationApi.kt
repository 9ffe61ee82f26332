/*
 * Fetches an operation by id from the live or test path. The result is a raw OkHttp ResponseBody
 * that no converter parses, so callers must read and close it.
 */
package ai.ling.luka.app.repo.api

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Path

interface OperationApi {

    @GET("operations/{operation_id}")
    fun getOperation(
        @Path("operation_id") operationId: String
    ): Observable<ResponseBody>

    @GET("operations-test/{operation_id}")
    fun getTestOperation(
        @Path("operation_id") operationId: String
    ): Observable<ResponseBody>

}
