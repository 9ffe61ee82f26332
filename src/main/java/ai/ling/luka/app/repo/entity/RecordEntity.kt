package ai.ling.luka.app.repo.entity

/**
 * A recording of a book (a UGC). The vars describe the local copy and are set when the list is
 * merged with the local database.
 */
data class RecordEntity(
    val id: String,
    val userId: String,
    val childId: String,
    val bookId: String,
    val recordTime: String,
    val md5: String,
    val name: String,
    val cover: String,
    val downloadUrl: String = ""
) {
    var cacheDirName: String = ""
    var needUpload: Boolean = false
    var needDownload: Boolean = false
    var hasNewVersion: Boolean = false
}
