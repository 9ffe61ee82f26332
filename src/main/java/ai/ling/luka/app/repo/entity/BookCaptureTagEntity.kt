/*
 * A single tag, carried as nothing more than its name string.
 */
package ai.ling.luka.app.repo.entity

data class BookCaptureTagEntity(
    val name: String
)
