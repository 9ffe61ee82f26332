/*
 * Reads and updates the user's personal messages: a paged list, a single latest entry, and marking
 * one message read. Each call goes through ApiClient.responseTransformer and delivers its result
 * on the Android main thread. The write first wraps its body with ApiClient.wrapRequest.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.PersonalMessageApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.PersonalMessageListEntity
import ai.ling.luka.app.repo.entity.request.LukaRequest
import ai.ling.luka.app.repo.entity.request.MessageReadEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

object PersonalMessageRepository {
    private var api = ApiClient.createService(PersonalMessageApi::class.java)

    /**
     * page and pageSize are forwarded to the API unchanged.
     */
    fun getMessages(page: Int, pageSize: Int): Observable<PersonalMessageListEntity> {
        return api.getPersonalMessages(page, pageSize)
            .compose(ApiClient.responseTransformer<PersonalMessageListEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getLatestMessage(): Observable<PersonalMessageListEntity> {
        // Calls the read-status endpoint with fixed arguments instead of reusing getMessages, so
        // callers cannot change the filter or the page size.
        return api.getPersonalMessagesByReadStatus(0, 1, 1)
            .compose(ApiClient.responseTransformer<PersonalMessageListEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun markMessageRead(id: String): Observable<List<Empty>> {
        // Builds a LukaRequest of type "personal-messages" that carries a MessageReadEntity and
        // the message id, then wraps it before sending.
        return api.markMessageRead(
            ApiClient.wrapRequest(
                LukaRequest(
                    "personal-messages",
                    MessageReadEntity(1),
                    id
                )
            )
        )
            .compose(ApiClient.responseTransformer<List<Empty>>())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
