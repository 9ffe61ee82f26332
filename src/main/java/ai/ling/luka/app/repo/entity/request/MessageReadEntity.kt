package ai.ling.luka.app.repo.entity.request

/**
 * is_read 1 marks the message read.
 */
data class MessageReadEntity(
    val is_read: Int
)
