/*
 * Wraps the server's list of record books, each an ApiBookCaptureEntity.
 */
package ai.ling.luka.app.repo.entity

data class ApiBookCaptureEntityWrapper(
    val recordBooks: List<ApiBookCaptureEntity>
)
