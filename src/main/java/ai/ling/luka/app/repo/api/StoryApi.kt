/*
 * Story endpoints: a child's story home, album lists filtered by category or topic, and one
 * album's detail. The album lists take no child id.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.StoryAlbumDetailEntity
import ai.ling.luka.app.repo.entity.StoryAlbumListEntity
import ai.ling.luka.app.repo.entity.StoryHomeEntity

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface StoryApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than appending
     * it to the base URL's path.
     */
    @GET("/children/{child}/story-home")
    fun getStoryHome(
        @Path("child") childId: String
    ): Observable<LukaResponse<StoryHomeEntity>>

    /**
     * When Kotlin callers omit fields, the default is sent as
     * fields[albums]=title,cover_url_large, which limits the requested album attributes to those
     * two.
     */
    @GET("story/albums")
    fun getAlbumsByCategory(
        @Query("filter[categories]") categoryId: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int,
        @Query("fields[albums]") fields: String = "title,cover_url_large"
    ): Observable<LukaResponse<StoryAlbumListEntity>>

    @GET("children/{child}/story/albums/{album}")
    fun getStoryAlbumDetail(
        @Path("child") childId: String,
        @Path("album") albumId: String
    ): Observable<LukaResponse<StoryAlbumDetailEntity>>

    /**
     * Same query shape and default fields as getAlbumsByCategory, but filters on filter[topic_ids]
     * instead of filter[categories].
     */
    @GET("story/albums")
    fun getAlbumsByTopicId(
        @Query("filter[topic_ids]") topicId: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int,
        @Query("fields[albums]") fields: String = "title,cover_url_large"
    ): Observable<LukaResponse<StoryAlbumListEntity>>

}
