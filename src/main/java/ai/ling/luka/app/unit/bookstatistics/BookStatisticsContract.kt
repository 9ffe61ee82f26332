package ai.ling.luka.app.unit.bookstatistics

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookStatisticsEntity
import ai.ling.luka.app.repo.entity.FavBoardEntity

interface BookStatisticsContract {

    /**
     * Each day-based call also overwrites the day the presenter remembers as current.
     */
    interface BookStatisticsPresenter: ActionHandler {
        /**
         * Load book statistics of the child and remember the specified day.
         */
        fun loadStatistics(day: String, childId: String)

        /**
         * Load favorite books of the specified day, counting the request per child and day.
         */
        fun loadMoreDayFavBoards(day: String, childId: String)

        /**
         * Load favorite books of the specified day.
         */
        fun loadFavBoards(day: String, childId: String)
    }

    /**
     * Favourites from loadFavBoards arrive through showFavBoards, and those from
     * loadMoreDayFavBoards through showDayFavBoards. Only the loadMoreDayFavBoards path reports
     * errors through showFavBoardError.
     */
    interface BookStatisticsView: PresenterView<BookStatisticsPresenter> {
        fun showStatistics(statisticsEntity: BookStatisticsEntity)
        fun showStatisticsError(errorEntity: ErrorEntity)
        fun showFavBoards(list: List<FavBoardEntity>)
        fun showDayFavBoards(list: List<FavBoardEntity>)
        fun showFavBoardError(errorEntity: ErrorEntity)
        fun showLoading()
    }
}
