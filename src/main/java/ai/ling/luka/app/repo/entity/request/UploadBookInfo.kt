package ai.ling.luka.app.repo.entity.request

/**
 * A captured book's info. coverName, imageZipName and contentJsonName are the names of the
 * uploaded files; bookId is null until the server has one.
 */
data class UploadBookInfo(
    val childId: String,
    val bookName: String,
    val isbn: String,
    val pressName: String,
    val bookTags: List<String>,
    val bookUuid: String,
    val coverName: String,
    val imageZipName: String,
    val contentJsonName: String,
    val bookId: String?
)
