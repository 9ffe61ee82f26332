/*
 * Declares the Retrofit call that fetches upgrade information for one robot, wrapped in the
 * LukaResponse envelope.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.DeviceVersionEntityWrapper
import ai.ling.luka.app.repo.entity.LukaResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path

interface DeviceApi {
    @GET("users/robots/{robot}/upgrade")
    fun getDeviceVersion(@Path("robot") robotId: String): Observable<LukaResponse<DeviceVersionEntityWrapper>>
}
