package ai.ling.luka.app.repo.entity

/**
 * readingDataOfDay is keyed by "childId#day".
 */
data class BookStatisticsEntity(
    val totalData: MutableMap<String, TotalStatisticsEntity>,
    val favBoardData: MutableList<FavBoardEntity>,
    val readingDataOfDay: MutableMap<String, MutableList<FavBoardEntity>>
)
