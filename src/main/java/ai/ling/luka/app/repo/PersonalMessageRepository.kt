package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.PersonalMessageApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.PersonalMessageListEntity
import ai.ling.luka.app.repo.entity.request.LukaRequest
import ai.ling.luka.app.repo.entity.request.MessageReadEntity
import io.reactivex.a.b.a_2
import io.reactivex.p

object PersonalMessageRepository {
    private var api = ApiClient.createService(PersonalMessageApi::class.java)

    fun getMessages(page: Int, pageSize: Int): p<PersonalMessageListEntity> {
        return api.getPersonalMessages(page, pageSize)
            .a(ApiClient.responseTransformer<PersonalMessageListEntity>())
            .a(a_2.a())
    }

    /**
     * Reuses the read-status query with fixed arguments instead of the paging used by getMessages.
     */
    fun getLatestMessage(): p<PersonalMessageListEntity> {
        return api.getPersonalMessagesByReadStatus(0, 1, 1)
            .a(ApiClient.responseTransformer<PersonalMessageListEntity>())
            .a(a_2.a())
    }

    /**
     * The message id travels inside the wrapped request, not as a separate argument.
     */
    fun markMessageRead(id: String): p<List<Empty>> {
        return api.markMessageRead(
            ApiClient.wrapRequest(
                LukaRequest(
                    "personal-messages",
                    MessageReadEntity(1),
                    id
                )
            )
        )
            .a(ApiClient.responseTransformer<List<Empty>>())
            .a(a_2.a())
    }
}
