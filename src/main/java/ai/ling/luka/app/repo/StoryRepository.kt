/*
 * Loads story content: a child's story home, album lists by category or by topic, and the detail
 * of one album. Each call passes the reply through ApiClient.responseTransformer and delivers it
 * on the Android main thread.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.StoryApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.Category
import ai.ling.luka.app.repo.entity.StoryAlbumDetailEntity
import ai.ling.luka.app.repo.entity.StoryAlbumListEntity
import ai.ling.luka.app.repo.entity.StoryHomeEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

object StoryRepository {
    private var api = ApiClient.createService(StoryApi::class.java)
    /**
     * Starts as an empty list, and no method here fills it, so callers assign and read it.
     */
    var categories: List<Category> = listOf()

    fun getStoryHome(childId: String): Observable<StoryHomeEntity> {
        return api.getStoryHome(childId)
            .compose(ApiClient.responseTransformer<StoryHomeEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getStoryAlbums(id: String, page: Int, pageSize: Int): Observable<StoryAlbumListEntity> {
        // Here id is sent as a category id to getAlbumsByCategory, while getRecommendedStoryAlbums
        // sends its id to getAlbumsByTopicId.
        return api.getAlbumsByCategory(id, page, pageSize)
            .compose(ApiClient.responseTransformer<StoryAlbumListEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getRecommendedStoryAlbums(
        id: String,
        page: Int,
        pageSize: Int
    ): Observable<StoryAlbumListEntity> {
        return api.getAlbumsByTopicId(id, page, pageSize)
            .compose(ApiClient.responseTransformer<StoryAlbumListEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getStoryAlbumDetail(id: String): Observable<StoryAlbumDetailEntity> {
        // Only the detail lookup resolves the child itself, through
        // UserRepository.getFirstProtectedChild, and it sends an empty id when there is no
        // protected child. getStoryHome takes childId from the caller.
        val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
        return api.getStoryAlbumDetail(childId, id)
            .compose(ApiClient.responseTransformer<StoryAlbumDetailEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
