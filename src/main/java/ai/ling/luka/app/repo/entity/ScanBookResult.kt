package ai.ling.luka.app.repo.entity

/**
 * The book a scanned ISBN names; bookId is null when the ISBN is unknown.
 */
data class ScanBookResult(
    val bookId: String?,
    val uri: String?
)
