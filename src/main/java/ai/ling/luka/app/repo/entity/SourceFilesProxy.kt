package ai.ling.luka.app.repo.entity

import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.db.BookCapturePictureDao
import java.io.File

object SourceFilesProxy {
    var targetSourceFiles: List<File>? = null

    /**
     * Only the first record for bookUuid is updated. A null targetSourceFiles or an unmatched
     * extension changes nothing, yet the transaction is still begun and committed.
     */
    fun updateBookDataToDb(bookUuid: String) {
        val findLiveData = BookCapturePictureDao.findByBookUuid(bookUuid)
        val firstOrNull = findLiveData.firstOrNull()

        val db = BookCapturePictureDao.realm
        db.beginTransaction()

        if (firstOrNull != null) {
            val sourceFiles = targetSourceFiles
            if (sourceFiles != null) {
                for (file in sourceFiles) {
                    val extension = file.extension
                    when (extension) {
                        BookCacheFiles.getJsonExt() -> firstOrNull.contentJsonMd5 = BookCacheFiles.computeMd5(file)
                        BookCacheFiles.getZipExt() -> firstOrNull.imageZipMd5 = BookCacheFiles.computeMd5(file)
                        // The cover is stored as a file name, the MD5 plus the jpg extension, not
                        // as a bare hash.
                        BookCacheFiles.getJpgExt() -> firstOrNull.coverName = "${BookCacheFiles.computeMd5(file)}.${BookCacheFiles.getJpgExt()}"
                    }
                }
            }
        }

        db.commitTransaction()
        db.close()
    }
}
