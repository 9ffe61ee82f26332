/*
 * Loads a child's reading statistics and daily favourite books from StatisticsRepository,
 * normalises them and hands them to the view. Statistics results get capped counts, a duration
 * converted to hours or minutes, ranks on the first three favourites and padding to three entries.
 * readCounts holds a per-day count, seeded by each statistics load. Each loadMoreDayFavBoards
 * request sends that count and raises it after a non-empty answer. currentDay records the last
 * requested day so its pending request can be cancelled when another day is asked for, and
 * onSecondaryAction clears every subscription.
 */
package ai.ling.luka.app.unit.bookstatistics

import ai.ling.luka.app.repo.StatisticsRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookStatisticsEntity
import ai.ling.luka.app.repo.entity.FavBoardEntity
import ai.ling.luka.app.repo.entity.RANK_BRONZE
import ai.ling.luka.app.repo.entity.RANK_GOLD
import ai.ling.luka.app.repo.entity.RANK_NONE
import ai.ling.luka.app.repo.entity.RANK_SILVER
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class BookStatisticsPresenterImpl(val view: BookStatisticsContract.BookStatisticsView): BookStatisticsContract.BookStatisticsPresenter {

    private val durationUnit = TimeUnit.SECONDS
    private val hourThresholdSeconds = 36000
    private val longDurationSeconds = 3596400
    private val maxCountTotal = 999L
    private val maxReadingTimes = 999L
    private val readCounts = mutableMapOf<String, Int>()
    private val disposables = CompositeDisposable()
    private val childId = UserRepository.getFirstProtectedChild()?.id ?: ""
    private var currentDay = ""
    private val emptyFavBoard = FavBoardEntity("", 0, 0, "", null, null, 0, 0, 0,
        RANK_NONE)
    private val minFavBoardCount = 3
    private val dailyFavBoardRequests = mutableMapOf<String, ErrorHandlingObserver<List<FavBoardEntity>>>()
    // a new observer for every request: one cancelled on pause never reports again
    private val statisticsRequest get() =
        ErrorHandlingObserver<BookStatisticsEntity>({
            // Entries at positions 0, 1 and 2 become gold, silver and bronze, and each entry's
            // readingTimes is capped at 999.
            it.favBoardData.forEach { entity ->
                if (entity.readingTimes > maxReadingTimes) entity.readingTimes = maxReadingTimes
                when (it.favBoardData.indexOf(entity)) {
                    0 -> entity.rank = RANK_GOLD
                    1 -> entity.rank = RANK_SILVER
                    2 -> entity.rank = RANK_BRONZE
                }
            }
            // The entry is taken out, capped and stored again under the same key; if the key is
            // absent, the map is left unchanged.
            it.totalData.remove(StatisticsRepository.readingCountKey)?.also { readingCount ->
                if (readingCount.data > maxCountTotal) readingCount.data = maxCountTotal
                it.totalData[StatisticsRepository.readingCountKey] = readingCount
            }
            it.totalData.remove(StatisticsRepository.readingDurationKey)?.also { readingDuration ->
                when {
                    // Worked values: 5000000 s is capped to toHours(3596400) = 999 hours; 40000 s
                    // becomes 11 hours because toHours truncates; 1800 s becomes 30 minutes.
                    readingDuration.data >= longDurationSeconds -> {
                        readingDuration.unit = TimeUnit.HOURS
                        readingDuration.data = durationUnit.toHours(longDurationSeconds.toLong())
                    }
                    readingDuration.data >= hourThresholdSeconds -> {
                        readingDuration.unit = TimeUnit.HOURS
                        readingDuration.data = durationUnit.toHours(readingDuration.data)
                    }
                    else -> {
                        readingDuration.unit = TimeUnit.MINUTES
                        readingDuration.data = durationUnit.toMinutes(readingDuration.data)
                    }
                }
                it.totalData[StatisticsRepository.readingDurationKey] = readingDuration
            }
            it.totalData.remove(StatisticsRepository.readingTimesKey)?.also { readingTimes ->
                if (readingTimes.data > maxReadingTimes) readingTimes.data = maxReadingTimes
                it.totalData[StatisticsRepository.readingTimesKey] = readingTimes
            }
            // With one favourite, missingCount is 2 and two placeholders are appended. They are
            // added after ranking, so they keep RANK_NONE. With three or more favourites, the
            // count is zero or negative and the if skips the loop.
            val missingCount = minFavBoardCount - it.favBoardData.size
            if (it.favBoardData.size < minFavBoardCount) { // supposed to be at least 3 records
                for (i in 1..missingCount) {
                    it.favBoardData.add(emptyFavBoard)
                }
            }
            // Counts are rebuilt on every statistics load, so days missing from readingDataOfDay
            // have no entry.
            readCounts.clear()
            // Each day in readingDataOfDay, keyed by its cache key, is seeded with a count of 1.
            it.readingDataOfDay.forEach { (cacheKey) -> readCounts[cacheKey] = 1 }
            view.showStatistics(it)
        }, {
            view.showStatisticsError(it)
        })
    private val favBoardRequest get() = ErrorHandlingObserver<List<FavBoardEntity>>({
        view.showFavBoards(it)
    }, {
        // errors are ignored
    })

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        // CompositeDisposable.clear disposes pending requests but leaves the container usable for
        // later loads.
        disposables.clear()
        readCounts.clear()
    }

    override fun loadStatistics(day: String, childId: String) {
        // Stored so that loadMoreDayFavBoards can find and cancel the request made for this day.
        currentDay = day

        StatisticsRepository.getBookStatistics(childId)
                .doOnSubscribe {
                    view.showLoading()
                }
            .subscribeWith(statisticsRequest).let { disposables.add(it) }
    }

    override fun loadMoreDayFavBoards(day: String, childId: String) {
        // disposes the previous request of the current day
        dailyFavBoardRequests[StatisticsRepository.buildCacheKey(childId, currentDay)]?.run {
            if (!isDisposed) dispose()
        }
        val cacheKey = StatisticsRepository.buildCacheKey(childId, day)
        // A seeded day is requested with count 2 on its first call; an unseeded day is always
        // requested with 1, because favBoardRequestFor never creates an entry.
        val readCount = readCounts[cacheKey] ?: 0
        currentDay = day
        disposables.add(StatisticsRepository.getDailyStatistics(day, childId, true, readCount + 1).subscribeWith(favBoardRequestFor(cacheKey)))
    }

    override fun loadFavBoards(day: String, childId: String) {
        currentDay = day
        // This request is not tracked per day, so loadMoreDayFavBoards cannot cancel it
        // individually, and its errors are dropped.
        disposables.add(StatisticsRepository.getDailyStatistics(day, childId, false).subscribeWith(favBoardRequest))
    }

    private fun favBoardRequestFor(key: String) =
    ErrorHandlingObserver<List<FavBoardEntity>>({
        if (it.isNotEmpty()) {
            // Only days already present in readCounts are incremented, and only when the answer
            // holds at least one favourite.
            readCounts[key]?.let { count -> readCounts[key] = count + 1 }
        }
        view.showDayFavBoards(it)
    }, {
        view.showFavBoardError(it)
    }).also { dailyFavBoardRequests[key] = it }
}
