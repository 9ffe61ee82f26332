/*
 * Fetches feedback categories and submits feedback through a service built by ApiClient. Each call
 * passes its response through ApiClient.responseTransformer and delivers the result on the Android
 * main thread.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.api.FeedbackApi
import ai.ling.luka.app.repo.entity.request.FeedbackEntity
import ai.ling.luka.app.repo.entity.request.LukaRequest
import io.reactivex.android.schedulers.AndroidSchedulers

object FeedbackRepo {

    /**
     * The service is built once, on first access to FeedbackRepo, and both calls share it.
     */
    private val service = ApiClient.createService(FeedbackApi::class.java)

    fun fetchFeedbackCategories() = service.getFeedbackCategories()
        .compose(ApiClient.responseTransformer())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * The entity is sent under the key "feedbacks" in a LukaRequest, and ApiClient.wrapRequest
     * wraps it again before sending.
     */
    fun submitFeedback(feedbackEntity: FeedbackEntity) = service.submitFeedback(ApiClient.wrapRequest(LukaRequest("feedbacks", feedbackEntity)))
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
}
