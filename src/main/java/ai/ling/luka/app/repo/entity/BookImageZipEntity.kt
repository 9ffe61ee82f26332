package ai.ling.luka.app.repo.entity

/**
 * Where the zip of a recorded book's page images can be downloaded.
 */
data class BookImageZipEntity(
    val url: String,
    val md5: String
)
