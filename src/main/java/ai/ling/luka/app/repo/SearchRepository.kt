package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.SearchApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.BookListEntity
import ai.ling.luka.app.repo.entity.SearchResultEntity
import io.reactivex.a.b.a_2
import io.reactivex.p

object SearchRepository {
    private var api = ApiClient.createService(SearchApi::class.java)

    /**
     * Defaults fetch the first page of 18; "albums" selects the result type on the shared
     * endpoint.
     */
    fun searchAlbums(keyword: String, page: Int = 1, pageSize: Int = 18): p<SearchResultEntity> {
        // With no protected child, an empty childId is still sent.
        val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
        return api.searchStory(childId, keyword, "albums", page, pageSize)
            .a(ApiClient.responseTransformer<SearchResultEntity>())
            .a(a_2.a())
    }

    /**
     * The query map is passed through unchanged as search filters.
     */
    fun searchAlbumsByQuery(
        query: HashMap<String, String>,
        page: Int = 1,
        pageSize: Int = 18
    ): p<SearchResultEntity> {
        val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
        return api.searchStoryByFilters(childId, query, page, pageSize)
            .a(ApiClient.responseTransformer<SearchResultEntity>())
            .a(a_2.a())
    }

    fun searchTracks(keyword: String, page: Int = 1, pageSize: Int = 18): p<SearchResultEntity> {
        val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
        // Same endpoint as searchAlbums, with "tracks" as the type.
        return api.searchStory(childId, keyword, "tracks", page, pageSize)
            .a(ApiClient.responseTransformer<SearchResultEntity>())
            .a(a_2.a())
    }


    /**
     * Book searches take childId from the caller rather than from UserRepository.
     */
    fun searchBooks(
        childId: String,
        keyword: String,
        page: Int = 1,
        pageSize: Int = 18
    ): p<BookListEntity> {
        return api.searchPictureBooks(childId, keyword, page, pageSize)
            .a(ApiClient.responseTransformer<BookListEntity>())
            .a(a_2.a())
    }

    fun searchBooksByQuery(
        childId: String,
        query: HashMap<String, String>,
        page: Int = 1,
        pageSize: Int = 18
    ): p<BookListEntity> {
        return api.searchPictureBooksByFilters(childId, query, page, pageSize)
            .a(ApiClient.responseTransformer<BookListEntity>())
            .a(a_2.a())
    }
}
