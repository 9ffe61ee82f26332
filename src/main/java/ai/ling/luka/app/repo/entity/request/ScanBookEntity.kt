/*
 * Scan lookup request body: the child's id and the scanned ISBN.
 */
package ai.ling.luka.app.repo.entity.request

data class ScanBookEntity(
    val childId: String,
    val isbn: String
)
