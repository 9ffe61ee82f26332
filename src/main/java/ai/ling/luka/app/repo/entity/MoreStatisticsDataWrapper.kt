/*
 * Wraps a further list of picture books for the statistics, as FavBoardEntity items.
 */
package ai.ling.luka.app.repo.entity

data class MoreStatisticsDataWrapper(
    val pictureBooks: List<FavBoardEntity>
)
