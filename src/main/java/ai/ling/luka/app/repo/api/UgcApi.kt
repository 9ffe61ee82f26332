/*
 * Manages a child's user-generated recordings: paged listing, creating a record-book entry, and
 * adding, clearing or removing ugc picture books. The ugc-picture-books path takes three methods:
 * POST to add, a bodiless DELETE, and a DELETE whose body lists BookRecord entries.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.RecordEntityWrapper
import ai.ling.luka.app.repo.entity.request.BookRecord
import ai.ling.luka.app.repo.entity.request.LukaRequestListWrapper
import ai.ling.luka.app.repo.entity.request.LukaRequestWrapper
import ai.ling.luka.app.repo.entity.request.UpdateVoiceEntity

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UgcApi {

    @GET("children/{child}/ugcs")
    fun getUgcs(
        @Path("child") childId: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<RecordEntityWrapper>>

    @POST("children/{child}/ugc/record-book")
    fun createUgcRecordBook(
        @Path("child") childId: String,
        @Body body: LukaRequestWrapper<UpdateVoiceEntity>
    ): Observable<LukaResponse<List<Empty>>>

    /**
     * A plain DELETE with no body, so it names no books. removeUgcPictureBooks below, by contrast,
     * sends the records to drop.
     */
    @DELETE("children/{child}/ugc-picture-books")
    fun deleteUgcPictureBooks(
        @Path("child") childId: String
    ): Observable<LukaResponse<List<Empty>>>

    /**
     * POST on the same path the two DELETEs use; the UpdateVoiceEntity body, not the path, carries
     * what is added.
     */
    @POST("children/{child}/ugc-picture-books")
    fun updateUgcPictureBooks(
        @Path("child") childId: String,
        @Body body: LukaRequestWrapper<UpdateVoiceEntity>
    ): Observable<LukaResponse<List<Empty>>>

    @HTTP(method = "DELETE", path = "children/{child}/ugc-picture-books", hasBody = true)
    fun removeUgcPictureBooks(
        @Path("child") childId: String,
        @Body body: LukaRequestListWrapper<BookRecord>
    ): Observable<LukaResponse<List<Empty>>>

}
