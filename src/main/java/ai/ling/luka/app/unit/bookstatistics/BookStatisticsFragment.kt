/*
 * Draws the child's reading statistics in four stacked sections: totals, the favourite board, a
 * row of days and the books of the chosen day. initViews asks the presenter for the statistics.
 * showStatistics fills the first three sections and then asks for the latest day's books. Those
 * books come back through showFavBoards or showDayFavBoards into the same section. The presenter
 * is lateinit, so setPresenter must run before initViews.
 */
package ai.ling.luka.app.unit.bookstatistics

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.StatisticsRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookStatisticsEntity
import ai.ling.luka.app.repo.entity.BookStatisticsType
import ai.ling.luka.app.repo.entity.FavBoardEntity
import ai.ling.luka.app.repo.entity.RANK_BRONZE
import ai.ling.luka.app.repo.entity.RANK_GOLD
import ai.ling.luka.app.repo.entity.RANK_SILVER
import ai.ling.luka.app.view.ToastHelper
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.verticalLayout

/**
 * Reading statistics of the child: the totals (books, times, duration), the favourite board and
 * the books of a day (the latest day first; a tap on a day reloads it).
 */
class BookStatisticsFragment : BaseFragment(), BookStatisticsContract.BookStatisticsView {

    private lateinit var presenter: BookStatisticsContract.BookStatisticsPresenter

    lateinit var totals: LinearLayout
    lateinit var board: LinearLayout
    lateinit var days: LinearLayout
    lateinit var dayBooks: LinearLayout

    /**
     * Read anew on each use; it is empty when there is no protected child.
     */
    private val childId get() = UserRepository.getFirstProtectedChild()?.id ?: ""

    init {
        viewGenerator = {
            scrollView {
                verticalLayout {
                    setPadding(dip(16), dip(8), dip(16), dip(16))
                    totals = linearLayout { }
                    board = verticalLayout { }
                    days = linearLayout { }
                    dayBooks = verticalLayout { }
                }
            }
        }
    }

    override fun setPresenter(presenter: BookStatisticsContract.BookStatisticsPresenter) {
        this.presenter = presenter
    }

    override fun initViews() {
        presenter.loadStatistics("", childId)
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    override fun showLoading() {
        showLoadingIndicator()
    }

    override fun showStatistics(statisticsEntity: BookStatisticsEntity) {
        hideLoadingIndicator()
        totals.removeAllViews()
        // The totals keep a fixed order of count, times and duration; a key missing from totalData
        // is skipped rather than shown empty.
        listOf(StatisticsRepository.readingCountKey, StatisticsRepository.readingTimesKey, StatisticsRepository.readingDurationKey)
            .mapNotNull { statisticsEntity.totalData[it] }
            .forEach { total ->
                val unit = when (total.unit) { TimeUnit.HOURS -> " h"; TimeUnit.MINUTES -> " min"; else -> "" }
                // This when has no else branch, so it must cover every BookStatisticsType, and a
                // new type needs a label here.
                val label = when (total.type) {
                    BookStatisticsType.READING_COUNT -> R.string.book_statistics_reading_count
                    BookStatisticsType.READING_TIMES -> R.string.book_statistics_reading_times
                    BookStatisticsType.READING_DURATION -> R.string.book_statistics_reading_duration
                }
                totals.addView(LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(row("${total.data}$unit", 22f))
                    addView(row(getString(label), 13f))
                }, LinearLayout.LayoutParams(0, -2, 1f))
            }
        showBooks(board, statisticsEntity.favBoardData)
        days.removeAllViews()
        // sortedDescending compares the day strings, so the order follows their text; the first
        // day is loaded right away.
        val dayList = statisticsEntity.readingDataOfDay.keys.map { StatisticsRepository.extractDay(it) }.sortedDescending()
        dayList.forEach { day ->
            days.addView(row(day, 14f).apply {
                setPadding(dip(8), dip(8), dip(8), dip(8))
                // A tap loads that day's books through loadMoreDayFavBoards, and the answer
                // replaces the day section.
                setOnClickListener { presenter.loadMoreDayFavBoards(day, childId) }
            })
        }
        // With no days, no day books are requested, and the day section keeps whatever it showed
        // before.
        dayList.firstOrNull()?.let { presenter.loadFavBoards(it, childId) }
    }

    override fun showStatisticsError(errorEntity: ErrorEntity) {
        hideLoadingIndicator()
        showGlobalErrorView(errorEntity)
    }

    override fun showFavBoards(list: List<FavBoardEntity>) {
        showBooks(dayBooks, list)
    }

    override fun showDayFavBoards(list: List<FavBoardEntity>) {
        showBooks(dayBooks, list)
    }

    override fun showFavBoardError(errorEntity: ErrorEntity) {
        ToastHelper.show(errorEntity.message)
    }

    /** One row a book: its name and how often it was read, the top three in medal colours. */
    private fun showBooks(layout: LinearLayout, books: List<FavBoardEntity>) {
        layout.removeAllViews()
        books.forEach { book ->
            layout.addView(row(if (book.name.isEmpty()) "" else "${book.name}  ×${book.readingTimes}", 15f).apply {
                // Ranks other than the three medal constants keep the content colour set by row.
                when (book.rank) {
                    RANK_GOLD -> setTextColor(Color.rgb(0xD4, 0xA0, 0x17))
                    RANK_SILVER -> setTextColor(Color.rgb(0x9E, 0x9E, 0x9E))
                    RANK_BRONZE -> setTextColor(Color.rgb(0xB0, 0x6A, 0x3B))
                }
            })
        }
    }

    /**
     * Shared row factory with the content colour and 6 dp vertical padding; callers set the size
     * and any further padding.
     */
    private fun row(value: String, size: Float) = TextView(activity).apply {
        text = value
        textSize = size
        setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT))
        setPadding(0, dip(6), 0, dip(6))
    }
}
