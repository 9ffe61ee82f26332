/*
 * Wraps the childUgcs list, where each item is a RecordEntity recording of a book.
 */
package ai.ling.luka.app.repo.entity

data class RecordEntityWrapper(
    val childUgcs: List<RecordEntity>
)
