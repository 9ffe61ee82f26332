/*
 * Retrofit endpoints for app popups and a robot's languages, each answered as an Observable of
 * LukaResponse.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.popup.PopupsEntity
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.response.GetRobotLanguagesResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path

interface AppApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL.
     */
    @GET("/app/popups")
    fun getPopups(): Observable<LukaResponse<PopupsEntity>>

    @GET("users-me/robots/{robot}/relationships/languages")
    fun getRobotLanguages(
        @Path("robot") robotId: String
    ): Observable<LukaResponse<GetRobotLanguagesResponse>>

}
