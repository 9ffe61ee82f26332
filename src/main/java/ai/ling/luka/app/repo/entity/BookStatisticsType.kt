/*
 * Names the kind of total a TotalStatisticsEntity holds: a count, a number of reading times, or a
 * reading duration.
 */
package ai.ling.luka.app.repo.entity

enum class BookStatisticsType {
    READING_COUNT, READING_TIMES, READING_DURATION
}
