/*
 * Retrofit endpoints for the user's personal messages: paged listing, listing filtered by read
 * status, and marking messages read.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.PersonalMessageListEntity
import ai.ling.luka.app.repo.entity.request.LukaRequestWrapper
import ai.ling.luka.app.repo.entity.request.MessageReadEntity

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface PersonalMessageApi {
    /**
     * Shares its path with getPersonalMessagesByReadStatus but sends no is_read filter.
     */
    @GET("personal-messages")
    fun getPersonalMessages(
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<PersonalMessageListEntity>>

    /**
     * PUT on the listing path itself; which messages are marked comes only from the
     * MessageReadEntity body.
     */
    @PUT("personal-messages")
    fun markMessageRead(
        @Body body: LukaRequestWrapper<MessageReadEntity>
    ): Observable<LukaResponse<List<Empty>>>

    /**
     * readStatus is sent as the integer is_read query alongside page[number] and page[size].
     */
    @GET("personal-messages")
    fun getPersonalMessagesByReadStatus(
        @Query("is_read") readStatus: Int,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageSize: Int
    ): Observable<LukaResponse<PersonalMessageListEntity>>
}
