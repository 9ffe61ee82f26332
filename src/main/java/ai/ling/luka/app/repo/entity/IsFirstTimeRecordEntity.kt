/*
 * Wraps a single boolean, isFirstTime, taken from the response.
 */
package ai.ling.luka.app.repo.entity

data class IsFirstTimeRecordEntity(
    val isFirstTime: Boolean
)
