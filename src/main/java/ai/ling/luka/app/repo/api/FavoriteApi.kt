/*
 * Retrofit endpoints that read a child's favorites and add or remove favorite tracks in batches of
 * StoryFavTrackEntity.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.StoryListEntity
import ai.ling.luka.app.repo.entity.request.LukaRequestListWrapper
import ai.ling.luka.app.repo.entity.request.StoryFavTrackEntity

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path

interface FavoriteApi {

    @GET("children/{child}/favorites")
    fun getFavorites(@Path("child") childId: String): Observable<LukaResponse<StoryListEntity>>

    @HTTP(method = "DELETE", path = "children/{child}/favorites/tracks", hasBody = true)
    fun removeFavoriteTracks(
        @Path("child") childId: String,
        @Body body: LukaRequestListWrapper<StoryFavTrackEntity>
    ): Observable<LukaResponse<List<Empty>>>

    /**
     * Same path and body type as removal, so the HTTP method alone decides add versus remove.
     */
    @POST("children/{child}/favorites/tracks")
    fun addFavoriteTracks(
        @Path("child") childId: String,
        @Body body: LukaRequestListWrapper<StoryFavTrackEntity>
    ): Observable<LukaResponse<List<Empty>>>

}
