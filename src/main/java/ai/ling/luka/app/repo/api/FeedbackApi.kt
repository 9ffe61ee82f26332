/*
 * Retrofit endpoints to load feedback categories and submit one feedback entry wrapped in
 * LukaRequestWrapper.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.FeedbackCategoriesEntity
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.request.FeedbackEntity
import ai.ling.luka.app.repo.entity.request.LukaRequestWrapper

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface FeedbackApi {
    @GET("feedback-categories")
    fun getFeedbackCategories(): Observable<LukaResponse<FeedbackCategoriesEntity>>

    /**
     * Not scoped to a child or robot. The reply data is typed as a list of Empty, so callers learn
     * only success or failure from the wrapper.
     */
    @POST("feedbacks")
    fun submitFeedback(
        @Body body: LukaRequestWrapper<FeedbackEntity>
    ): Observable<LukaResponse<List<Empty>>>
}
