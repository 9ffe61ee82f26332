package ai.ling.luka.app.repo.entity

/**
 * A recording download of one user, kept in the file cache until it ends.
 */
data class DownloadEntity(
    val userId: String?,
    val recordId: String,
    val downloadUrl: String
)
