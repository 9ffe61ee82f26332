package ai.ling.luka.app.repo.entity

const val RANK_NONE = 0
const val RANK_GOLD = 1
const val RANK_SILVER = 2
const val RANK_BRONZE = 3

/**
 * A picture book in the reading statistics. rank is not sent by the server; the board sets it.
 */
data class FavBoardEntity(
    val id: String,
    var readingTimes: Long,
    val readingDuration: Long,
    val name: String,
    val coverUrl: String?,
    val uri: String?,
    val totalPages: Int,
    val readPages: Int,
    val lastReadAt: Long,
    var rank: Int
)
