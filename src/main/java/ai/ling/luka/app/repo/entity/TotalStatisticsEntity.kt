package ai.ling.luka.app.repo.entity

import java.util.concurrent.TimeUnit

/**
 * A total of the statistics header; a duration is in seconds until the presenter converts it.
 */
data class TotalStatisticsEntity(
    val type: BookStatisticsType,
    var data: Long,
    var unit: TimeUnit = TimeUnit.SECONDS
)
