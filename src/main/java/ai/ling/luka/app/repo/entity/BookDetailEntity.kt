package ai.ling.luka.app.repo.entity

import java.io.Serializable

/**
 * voiceList is not sent by the server; the presenter fills it from the voices request.
 */
data class BookDetailEntity(
    val pictureBook: BookEntity,
    val pages: List<BookPageEntity>
) : Serializable {
    var voiceList: List<UiBookVoiceEntity> = emptyList()
}
