package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.StoryApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.Category
import ai.ling.luka.app.repo.entity.StoryAlbumDetailEntity
import ai.ling.luka.app.repo.entity.StoryAlbumListEntity
import ai.ling.luka.app.repo.entity.StoryHomeEntity
import io.reactivex.a.b.a_2
import io.reactivex.p

object StoryRepository {
    private var api = ApiClient.createService(StoryApi::class.java)
    /**
     * Starts empty; nothing in this object fills it, so callers must assign it before reading.
     */
    var categories: List<Category> = listOf()

    fun getStoryHome(childId: String): p<StoryHomeEntity> {
        return api.getStoryHome(childId)
            .a(ApiClient.responseTransformer<StoryHomeEntity>())
            .a(a_2.a())
    }

    /**
     * The id here is a category id; getRecommendedStoryAlbums expects a topic id.
     */
    fun getStoryAlbums(id: String, page: Int, pageSize: Int): p<StoryAlbumListEntity> {
        return api.getAlbumsByCategory(id, page, pageSize)
            .a(ApiClient.responseTransformer<StoryAlbumListEntity>())
            .a(a_2.a())
    }

    fun getRecommendedStoryAlbums(
        id: String,
        page: Int,
        pageSize: Int
    ): p<StoryAlbumListEntity> {
        return api.getAlbumsByTopicId(id, page, pageSize)
            .a(ApiClient.responseTransformer<StoryAlbumListEntity>())
            .a(a_2.a())
    }

    fun getStoryAlbumDetail(id: String): p<StoryAlbumDetailEntity> {
        // With no protected child, the detail request goes out with an empty childId.
        val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
        return api.getStoryAlbumDetail(childId, id)
            .a(ApiClient.responseTransformer<StoryAlbumDetailEntity>())
            .a(a_2.a())
    }
}
