package ai.ling.luka.app.repo.entity

/**
 * The book's original voices and the recordings (UGC) of the family; selected is the id of the
 * voice in use.
 */
data class BookVoiceTypeWrapper(
    val originals: List<BookVoiceEntity>,
    val selected: String,
    val ugcs: Ugcs?
) {
    data class Ugcs(
        val data: List<UgcVoice>?
    )

    data class UgcVoice(
        val id: String,
        val childId: String,
        val bookId: String,
        val userId: String,
        val userIdentity: String,
        val downloadUrl: String
    )
}
