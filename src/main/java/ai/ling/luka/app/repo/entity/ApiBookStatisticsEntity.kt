package ai.ling.luka.app.repo.entity

/**
 * The reading statistics of a child as the server sends them; readDuration is in seconds.
 */
data class ApiBookStatisticsEntity(
    val days: List<Day>,
    val total: Total,
    val popular: List<FavBoardEntity>
) {
    data class Day(
        val date: String,
        val pictureBooks: List<FavBoardEntity>
    )

    data class Total(
        val booksNumber: Long,
        val readTimes: Long,
        val readDuration: Long
    )
}
