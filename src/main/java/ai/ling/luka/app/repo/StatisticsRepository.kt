/*
 * Fetches a child's reading totals and per-day picture-book lists, and caches the day lists under
 * "childId#day" keys. getBookStatistics rebuilds the whole cache from its response.
 * getDailyStatistics serves a day from the cache, or fetches a page and appends it there. The map
 * inside the returned BookStatisticsEntity holds the same list objects as the cache, so later
 * appends also show through that map.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.StatisticsApi
import ai.ling.luka.app.repo.entity.BookStatisticsEntity
import ai.ling.luka.app.repo.entity.BookStatisticsType
import ai.ling.luka.app.repo.entity.FavBoardEntity
import ai.ling.luka.app.repo.entity.TotalStatisticsEntity
import ai.ling.luka.app.repo.network.ApiClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object StatisticsRepository {

    private val service = ApiClient.createService(StatisticsApi::class.java)

    /**
     * Keys of the totals map built in getBookStatistics, public so that readers of that map can
     * look entries up with the same strings.
     */
    val readingCountKey = "reading_count"
    val readingTimesKey = "reading_times"
    val readingDurationKey = "reading_duration"

    // Picture books per "childId#day" key
    private val cache = mutableMapOf<String, MutableList<FavBoardEntity>>()

    fun getBookStatistics(childId: String): Observable<BookStatisticsEntity> =
        service.getReadingStatistics(childId)
            .compose(ApiClient.responseTransformer())
            .map { statistics ->
                val varCache = mutableMapOf<String, MutableList<FavBoardEntity>>().apply {
                    // If a date appears twice in the response, only its last list is kept, because
                    // put overwrites.
                    statistics.days.forEach {
                        put(buildCacheKey(childId, it.date), it.pictureBooks.toMutableList())
                    }
                }

                // The clear and putAll run inside map, after the response arrives, so any day
                // missing from the new response is dropped from the cache.
                cache.clear()
                cache.putAll(varCache)

                BookStatisticsEntity(
                    mutableMapOf(
                        readingCountKey to TotalStatisticsEntity(
                            BookStatisticsType.READING_COUNT,
                            statistics.total.booksNumber
                        ),
                        readingTimesKey to TotalStatisticsEntity(
                            BookStatisticsType.READING_TIMES,
                            statistics.total.readTimes
                        ),
                        readingDurationKey to TotalStatisticsEntity(
                            BookStatisticsType.READING_DURATION,
                            statistics.total.readDuration
                        )
                    ),
                    statistics.popular.toMutableList(),
                    varCache
                )
            }
            .observeOn(AndroidSchedulers.mainThread())

    fun getDailyStatistics(day: String, childId: String, forceRefresh: Boolean = false, count: Int = 1): Observable<List<FavBoardEntity>> {
        val cacheKey = buildCacheKey(childId, day)

        // An empty cached list still counts as a hit, since only null misses. toList returns a
        // copy, so callers cannot change the cached list.
        if (!forceRefresh && cache[cacheKey] != null) {
            return Observable.just(cache[cacheKey]!!.toList())
                .observeOn(AndroidSchedulers.mainThread())
        }


        // The fetched page is appended to any cached list for the key, and the day's whole list
        // is emitted: 5 cached plus 3 fetched emits 8. forceRefresh appends too; it does not reset
        // the list.
        return service.getDailyReadingStatistics(childId, day, count)
            .compose(ApiClient.responseTransformer())
            .map {
                (cache.remove(cacheKey) ?: mutableListOf())
                    .also { list ->
                        list.addAll(it.pictureBooks)
                        cache[cacheKey] = list
                    }
                    .toList()
            }

            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Example: child "42" and day "d7" give the key "42#d7".
     */
    fun buildCacheKey(childId: String, day: String) = "$childId#$day"

    /**
     * Returns the second '#'-separated part, so "42#d7" gives "d7". A key with no '#' throws
     * IndexOutOfBoundsException.
     */
    fun extractDay(key: String) = key.split("#")[1]
}
