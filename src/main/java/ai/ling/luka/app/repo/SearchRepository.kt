/*
 * Runs keyword and filter searches for story albums, story tracks and picture books. Results pass
 * through ApiClient.responseTransformer and are delivered on the Android main thread. Story
 * searches look up the child themselves through UserRepository.getFirstProtectedChild, while
 * picture-book searches take childId from the caller. Every method defaults to page 1 with 18
 * items per page.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.SearchApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.BookListEntity
import ai.ling.luka.app.repo.entity.SearchResultEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

object SearchRepository {
    val instance get() = this
    private var api = ApiClient.createService(SearchApi::class.java)

    fun searchAlbums(keyword: String, page: Int = 1, pageSize: Int = 18): Observable<SearchResultEntity> {
        // When there is no protected child, the id falls back to an empty string and the request
        // is still sent.
        val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
        // Albums and tracks share the searchStory endpoint, and the type string "albums" or
        // "tracks" selects what is searched.
        return api.searchStory(childId, keyword, "albums", page, pageSize)
            .compose(ApiClient.responseTransformer<SearchResultEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun searchAlbumsByQuery(
        query: HashMap<String, String>,
        page: Int = 1,
        pageSize: Int = 18
    ): Observable<SearchResultEntity> {
        val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
        // The filter map is forwarded unchanged, so its keys and values are whatever the caller
        // put in the HashMap.
        return api.searchStoryByFilters(childId, query, page, pageSize)
            .compose(ApiClient.responseTransformer<SearchResultEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun searchTracks(keyword: String, page: Int = 1, pageSize: Int = 18): Observable<SearchResultEntity> {
        val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
        return api.searchStory(childId, keyword, "tracks", page, pageSize)
            .compose(ApiClient.responseTransformer<SearchResultEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun searchBooks(
        childId: String,
        keyword: String,
        page: Int = 1,
        pageSize: Int = 18
    ): Observable<BookListEntity> {
        // childId is used as given, without the UserRepository lookup that the story searches
        // perform.
        return api.searchPictureBooks(childId, keyword, page, pageSize)
            .compose(ApiClient.responseTransformer<BookListEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun searchBooksByQuery(
        childId: String,
        query: HashMap<String, String>,
        page: Int = 1,
        pageSize: Int = 18
    ): Observable<BookListEntity> {
        return api.searchPictureBooksByFilters(childId, query, page, pageSize)
            .compose(ApiClient.responseTransformer<BookListEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
