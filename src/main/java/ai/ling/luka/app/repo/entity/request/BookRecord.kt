package ai.ling.luka.app.repo.entity.request

/**
 * Names one child's recording of a book.
 */
data class BookRecord(
    val childId: String,
    val bookId: String
)
