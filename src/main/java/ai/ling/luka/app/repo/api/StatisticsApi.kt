/*
 * Fetches a child's overall reading statistics and, for a given day, a paged list of further
 * statistics.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.ApiBookStatisticsEntity
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.MoreStatisticsDataWrapper

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface StatisticsApi {
    @GET("children/{child}/statistics/reading")
    fun getReadingStatistics(
        @Path("child") childId: String
    ): Observable<LukaResponse<ApiBookStatisticsEntity>>

    /**
     * day is inserted as a URL-encoded path segment. Only page[number] is sent; unlike the other
     * paged calls, no page[size] goes out.
     */
    @GET("children/{child}/statistics/reading/day/{day}")
    fun getDailyReadingStatistics(
        @Path("child") childId: String,
        @Path("day") day: String,
        @Query("page[number]") pageNo: Int
    ): Observable<LukaResponse<MoreStatisticsDataWrapper>>
}
