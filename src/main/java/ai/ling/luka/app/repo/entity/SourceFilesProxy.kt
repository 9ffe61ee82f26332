/*
 * Stores checksums of a book's cached files on its capture record: callers set targetSourceFiles,
 * then call updateBookDataToDb with the book's uuid, which writes the values inside one
 * transaction.
 */
package ai.ling.luka.app.repo.entity

import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.db.BookCaptureDb
import java.io.File

object SourceFilesProxy {
    /**
     * Read by updateBookDataToDb; if it is null, the record is left unchanged.
     */
    var targetSourceFiles: List<File>? = null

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
                        // Files are matched by extension alone, so a later file with the same
                        // extension overwrites the earlier file's value.
                        BookCacheFiles.jsonExt -> firstOrNull.contentJsonMd5 = BookCacheFiles.computeMd5(file)
                        BookCacheFiles.zipExt -> firstOrNull.imageZipMd5 = BookCacheFiles.computeMd5(file)
                        // The cover name is the file's checksum followed by the jpg extension.
                        BookCacheFiles.jpgExt -> firstOrNull.coverName = "${BookCacheFiles.computeMd5(file)}.${BookCacheFiles.jpgExt}"
                    }
                }
            }
        }

        db.commitTransaction()
        db.close()
    }
}
