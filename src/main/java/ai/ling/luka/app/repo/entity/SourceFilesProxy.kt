package ai.ling.luka.app.repo.entity

import ai.ling.luka.app.common.computeMd5
import ai.ling.luka.app.common.getJpgExt
import ai.ling.luka.app.common.getJsonExt
import ai.ling.luka.app.common.getZipExt
import ai.ling.luka.app.db.BookCaptureDb
import java.io.File

object SourceFilesProxy {
    var targetSourceFiles: List<File>? = null

    /**
     * Only the first record for bookUuid is updated. A null targetSourceFiles or an unmatched
     * extension changes nothing, yet the transaction is still begun and committed.
     */
    fun updateBookDataToDb(bookUuid: String) {
        val findLiveData = BookCaptureDb.findByBookUuid(bookUuid)
        val firstOrNull = findLiveData?.firstOrNull()

        val db = BookCaptureDb.getRealm()
        db.beginTransaction()

        if (firstOrNull != null) {
            val sourceFiles = targetSourceFiles
            if (sourceFiles != null) {
                for (file in sourceFiles) {
                    val extension = file.extension
                    when (extension) {
                        getJsonExt() -> firstOrNull.contentJsonMd5 = file.computeMd5()
                        getZipExt() -> firstOrNull.imageZipMd5 = file.computeMd5()
                        // The cover is stored as a file name, the MD5 plus the jpg extension, not
                        // as a bare hash.
                        getJpgExt() -> firstOrNull.coverName = "${file.computeMd5()}.${getJpgExt()}"
                    }
                }
            }
        }

        db.commitTransaction()
        db.close()
    }
}
