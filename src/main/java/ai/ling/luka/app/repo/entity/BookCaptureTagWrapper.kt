/*
 * Wraps a response list of tag names held as plain strings.
 */
package ai.ling.luka.app.repo.entity

data class BookCaptureTagWrapper(
    val tags: List<String>
)
