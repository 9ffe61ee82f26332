/*
 * Reads and updates one robot's settings with GET and PATCH on the same relationship path. Both
 * calls are keyed by robotId, not by a child id.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.SettingEntityWrapper
import ai.ling.luka.app.repo.entity.request.LukaRequestWrapper
import ai.ling.luka.app.repo.entity.request.RobotSettingRequestEntity

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path

interface RobotSettingApi {

    @GET("users-me/robots/{robot}/relationships/setting")
    fun getRobotSetting(
        @Path("robot") robotId: String
    ): Observable<LukaResponse<SettingEntityWrapper>>

    /**
     * PATCH lets the body carry only the settings being changed, rather than replacing the whole
     * setting. The reply data is typed as a list of Empty.
     */
    @PATCH("users-me/robots/{robot}/relationships/setting")
    fun updateRobotSetting(
        @Path("robot") robotId: String,
        @Body body: LukaRequestWrapper<RobotSettingRequestEntity>
    ): Observable<LukaResponse<List<Empty>>>

}
