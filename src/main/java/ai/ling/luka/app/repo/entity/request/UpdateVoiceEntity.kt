package ai.ling.luka.app.repo.entity.request

/**
 * A recording uploaded for a child's book; md5 is the uploaded file's.
 */
data class UpdateVoiceEntity(
    val childId: String,
    val bookId: String,
    val md5: String
)
