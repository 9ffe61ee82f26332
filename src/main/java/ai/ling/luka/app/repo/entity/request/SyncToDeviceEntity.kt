package ai.ling.luka.app.repo.entity.request

/**
 * The voice of a book to put on the robot: tag names it, ugcId when it is a recording.
 */
data class SyncToDeviceEntity(
    val bookId: String,
    val tag: String,
    val ugcId: String?
)
