/*
 * Carries nothing but a record book's id string.
 */
package ai.ling.luka.app.repo.entity

data class RecordBookIdEntity(
    val id: String
)
