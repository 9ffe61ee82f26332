/*
 * Searches stories and picture books for a child, either by one keyword or by a caller-built
 * filter map, with paged results.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.BookListEntity
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.SearchResultEntity

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface SearchApi {

    /**
     * include is forwarded verbatim as its own query value, next to keyword and the paging pair.
     */
    @GET("children/{child}/search/story")
    fun searchStory(
        @Path("child") childId: String,
        @Query("keyword") keyword: String,
        @Query("include") include: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<SearchResultEntity>>

    /**
     * Each filters entry becomes its own query parameter ahead of the paging pair. For example,
     * {keyword=cat} with page 1 and size 10 sends keyword=cat&page[number]=1&page[size]=10.
     */
    @GET("children/{child}/search/story")
    fun searchStoryByFilters(
        @Path("child") childId: String,
        @QueryMap filters: HashMap<String, String>,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<SearchResultEntity>>

    /**
     * Picture-book search takes no include parameter. It returns BookListEntity, the same type
     * BookApi uses for category and topic listings.
     */
    @GET("children/{child}/search/picture-books")
    fun searchPictureBooks(
        @Path("child") childId: String,
        @Query("keyword") keyword: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<BookListEntity>>

    /**
     * Filter-map variant of picture-book search; map entries are expanded into query parameters
     * exactly as in searchStoryByFilters.
     */
    @GET("children/{child}/search/picture-books")
    fun searchPictureBooksByFilters(
        @Path("child") childId: String,
        @QueryMap filters: HashMap<String, String>,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<BookListEntity>>

}
