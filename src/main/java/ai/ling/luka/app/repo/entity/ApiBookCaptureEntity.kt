package ai.ling.luka.app.repo.entity

/**
 * A record book as the server keeps it; status uses the captureStatus values.
 */
data class ApiBookCaptureEntity(
    val uuid: String,
    val bookId: String?,
    val name: String?,
    val press: String?,
    val booksTag: List<String>,
    val status: Int,
    val coverUrl: String?,
    val contentJsonUrl: String?,
    val contentJsonMd5: String?,
    val updatedAt: Int?
)
