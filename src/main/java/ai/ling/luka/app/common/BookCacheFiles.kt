/*
 * Manages the on-disk cache for books and captured page pictures: where each user's book folders
 * and picture folders live, whether a book's pages or pictures are fully present, and deleting
 * them. It also rebuilds cropped page pictures from a content JSON plus downloaded images, and
 * zips and unzips folders. The paths come from getCacheRoot, which depends on the current user, so
 * most other calls take their location from it. Captured pictures follow a set order: images are
 * unpacked, the content file is written, and then rebuildPictures reads both to fill the crop
 * files, the cover and the database entity.
 */
package ai.ling.luka.app.common

import ai.ling.cv.BookContourInfo
import ai.ling.cv.CVBookContour
import ai.ling.lib.skel.extension.ensureDir
import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.db.entity.CvAnchorPoint
import ai.ling.luka.app.extension.bitmapToYuv420sp
import ai.ling.luka.app.extension.isRelease2
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCaptureContent
import ai.ling.luka.app.repo.entity.BookCapturePicture
import ai.ling.luka.app.repo.entity.BookEntity
import ai.ling.luka.app.repo.entity.BookPageEntity
import ai.ling.repo.util.JsonUtils
import ai.ling.skel.utils.Logger
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.os.Environment
import com.journeyapps.barcodescanner.SourceData
import io.realm.RealmList
import org.apache.commons.codec.binary.Hex
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object BookCacheFiles {

private val BOOK_PREFIX = "book_"
private val FILE_PREFIX = "file_"
private val TEMP_SUFFIX = "_temp"

private val JPG_EXT = "jpg"
private val JSON_EXT = "json"
private val ZIP_EXT = "zip"

private val IMAGES_DIR = "images"
private val CROP_DIR = "crop"
private val UGC_DIR = "ugc"

/**
 * Computed once when the object is first used, so every later picture path stays under the cache
 * root of whichever user was current at that moment.
 */
private val picturesDir = "${getCacheRoot()}/pictures"

private var contentFileName = "content.$JSON_EXT"
private var coverFileName = "cover.$JPG_EXT"

private val contourDetector = CVBookContour()

fun getBookPrefix(): String = BOOK_PREFIX
val jpgExt: String get() = JPG_EXT
val jsonExt: String get() = JSON_EXT
val zipExt: String get() = ZIP_EXT
fun getImagesDir(): String = IMAGES_DIR
val ugcDir: String get() = UGC_DIR

fun getCurrentUserId(): String {
    return UserRepository.user?.userId ?: ""
}

/**
 * The root depends on the build check: it is the external music files folder plus the user id when
 * isRelease2 is false, and otherwise cacheDir/ugc/<userId>.
 */
fun getCacheRoot(): File {
    if (!isRelease2()) {
        return File(
            PbrApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC),
            getCurrentUserId()
        )
    }

    return File(PbrApplication.getInstance().cacheDir, "$UGC_DIR/${getCurrentUserId()}")
}

fun getBookDir(book: BookEntity): File =
    getBookDir(book.id)

fun getBookDir(bookId: String): File {
    return File(getCacheRoot(), "$BOOK_PREFIX$bookId")
}

fun getBookTempDir(book: BookEntity): File {
    // The temp folder sits beside the book folder, so book id 42 gives book_42 and book_42_temp
    // under the same root.
    return File(getCacheRoot(), "$BOOK_PREFIX${book.id}$TEMP_SUFFIX")
}

fun getPageFileName(bookPage: BookPageEntity): String {
    return "${bookPage.pageNumber}"
}

/**
 * Returns true only when the folder exists and holds exactly one file per page, named by page
 * number. For example, pages 1 and 2 with files 1.jpg and 2.jpg give true, but an extra 3.jpg
 * makes the counts differ and gives false.
 */
fun hasCachedPages(bookCacheDir: File, bookPages: List<BookPageEntity>): Boolean {
    if (!bookCacheDir.exists() || !bookCacheDir.isDirectory) {
        return false
    }

    return bookCacheDir.matchesPages(bookPages)
}

private fun File.matchesPages(bookPages: List<BookPageEntity>): Boolean {
    val cachedPageNames = listCachedNames(this)
    return cachedPageNames.size == bookPages.size && bookPages.all {cachedPageNames.contains(getPageFileName(it))}
}

fun listCachedNames(bookCacheDir: File): List<String> {
    // Only files are listed, with extensions stripped, so 1.jpg and 1.json would both yield the
    // name 1.
    return bookCacheDir.listFiles().filter { it.isFile }.map {it.nameWithoutExtension}
}

fun hasPageFile(file: File?, bookPage: BookPageEntity): Boolean {
    if(file == null){
        return false
    }

    if(file.isDirectory) {
        return file.listFiles().any { it.isFile && it.nameWithoutExtension.contains(bookPage.id) }
    }

    return false
}

fun deletePageFile(file: File?, bookPage: BookPageEntity) {
    if(file == null){
        return
    }

    if(file.isDirectory) {
        file.listFiles().orEmpty().filter { it.isFile && it.nameWithoutExtension == getPageFileName(bookPage) }.forEach { it.delete() }
    }
}

/**
 * Returns the id of the lowest-numbered page whose number appears in no cached name, or "" when
 * every page is matched. For example, cached names 1 and 2 with pages 1, 2 and 3 give page 3's id.
 */
fun findPageId(bookCacheDir: File, bookPages: List<BookPageEntity>): String {
    val cachedFileNames = listCachedNames(bookCacheDir)

    return bookPages.sortedBy { it.pageNumber }.firstOrNull { bookPage ->
        cachedFileNames.none { it.contains(bookPage.pageNumber.toString()) }
    }?.id ?: ""
}

fun deleteBookFiles(bookId: String) {
    // The match is on the name without extension, so both the folder book_42 and an archive
    // book_42.zip are removed for book id 42.
    val files = getCacheRoot().listFiles().orEmpty()
        .filter {it.nameWithoutExtension == "$BOOK_PREFIX$bookId"}

    for(file in files) {
        if(file.isDirectory) {
            file.deleteRecursively()
        } else {
            file.delete()
        }
    }
}

fun clearCache() {
    getCacheRoot().deleteRecursively()
}

fun moveFile(oldFile: File, newFile: File): Boolean {
    // Reports failure through the false result of renameTo instead of throwing.
    return oldFile.renameTo(newFile)
}

fun getCoverFile(bookUuid: String): File {
    return File(picturesDir, "$bookUuid/$coverFileName")
}

fun getContentFile(bookUuid: String): File {
    return File(picturesDir, "$bookUuid/$contentFileName")
}

fun getBookImagesDir(bookUuid: String): File {
    return File(picturesDir, "$bookUuid/$IMAGES_DIR")
}

fun getCropDir(bookUuid: String): File {
    return File(picturesDir, "$bookUuid/$CROP_DIR")
}

fun hasContentFile(bookUuid: String): Boolean {
    return getContentFile(bookUuid).exists()
}

@Throws(FileNotFoundException::class)
fun readContent(bookUuid: String): BookCaptureContent? {
    val contentFile = getContentFile(bookUuid)
    var content: BookCaptureContent? = null
    // Only parse errors are swallowed; a missing or unreadable file is thrown
    contentFile.inputStream().use { inputStream ->
        inputStream.reader().use { reader ->
            val json = reader.readText()
            try {
                content = JsonUtils.fromJson(json, BookCaptureContent::class.java)
            } catch (e: Throwable) {
                Logger.debug(e.message)
            }
        }
    }
    return content
}

fun isContentComplete(bookUuid: String): Boolean {
    val coverFile = getCoverFile(bookUuid)
    val bookImagesDir = getBookImagesDir(bookUuid)
    val contentFile = getContentFile(bookUuid)

    // With no content file there is nothing to check against, and this returns false.
    if(!contentFile.exists()) {
        return false
    }

    // The images folder is created before listing it, so listFiles below sees an existing
    // directory.
    bookImagesDir.ensureDir()

    // True when every listed image has a file with both the same uuid name and the same MD5. The ?:
    // false also gives false when the content file cannot be parsed.
    return readContent(bookUuid)?.contents?.all { content ->
        bookImagesDir.listFiles().orEmpty().any { file ->
            computeMd5(file) == content.imageMd5 && file.nameWithoutExtension == content.uuid
        }
    } ?: false
}

@Throws(FileNotFoundException::class)
fun rebuildPictures(dbData: BookCaptureBook) {
    val bookUuid = dbData.bookUuid
    val bookImagesDir = getBookImagesDir(bookUuid)
    val content = readContent(bookUuid)
    content?.apply {
        // The zip checksum from the content file is copied onto the entity before the pictures are
        // rebuilt.
        dbData.imageZipMd5 = imageZipMd5

        contents.forEachIndexed { index, bookContent ->
            val file = bookImagesDir.listFiles().find { it.nameWithoutExtension == bookContent.uuid }
            file?.apply {
                val bitmap = BitmapFactory.decodeFile(absolutePath)
                // The decoded bitmap is converted to YUV420sp bytes because cropBitmap reads the
                // frame as NV21 at the bitmap's own width and height.
                val picturesBitmap = bitmapToYuv420sp(bitmap)
                val cropBitmap = cropBitmap(
                    picturesBitmap,
                    bitmap.width,
                    bitmap.height,
                    bookContent.cropPoint.toIntArray()
                )

                val cropFile = File(getCropDir(bookUuid), "${bookContent.uuid}.$JPG_EXT")
                if(cropBitmap != null) {
                    saveJpeg(cropBitmap, cropFile)
                    // The crop of the first content entry, at index 0, also becomes the book cover
                    // and replaces any existing cover.
                    if(index == 0) {
                        cropFile.copyTo(getCoverFile(bookUuid), true)
                    }
                }

                // An existing picture with the same uuid is updated in place; otherwise a new one
                // is created with the entry's index and appended.
                val pic = dbData.pictures.find { it.uuid == bookContent.uuid } ?:
                    BookCapturePicture(index).also {
                        it.uuid = bookContent.uuid
                        dbData.pictures.add(it)
                    }

                pic.cropImageUri = cropFile.absolutePath
                pic.originImageUri = absolutePath
                // Four empty anchor points are created first because fillAnchorPoints requires a
                // list of exactly four.
                val anchorPoints = RealmList<CvAnchorPoint>().apply {
                    (0 until 4).forEach { _ ->
                        add(CvAnchorPoint())
                    }
                }
                fillAnchorPoints(bookContent.cropPoint.toIntArray(), anchorPoints)
                pic.cvAnchorPoints = anchorPoints
            }
        }
    }
}

/**
 * The pages of a book captured on another phone: the downloaded image zip is unpacked into the
 * book's images, the content list fetched from the server, and the pictures rebuilt from both.
 */
@Throws(IOException::class)
fun restorePictures(book: BookCaptureBook, imageZip: File) {
    // The zip is deleted only after unpacking finishes, and the content file is written before
    // rebuildPictures, which reads it.
    unzipSync(imageZip, getBookImagesDir(book.bookUuid))
    imageZip.delete()
    getContentFile(book.bookUuid).writeBytes(URL(book.contentUrl).readBytes())
    rebuildPictures(book)
}

/**
 * Wraps the NV21 frame across its full width and height, allocates an output buffer of width times
 * height ints, and passes the eight crop coordinates to the contour detector. A result of -1
 * yields null; any other result is turned into an RGB_565 bitmap using the size the detector
 * reports.
 */
fun cropBitmap(byteArray: ByteArray, width: Int, height: Int, points: IntArray): Bitmap? {
    var transYUV = SourceData(
        byteArray,
        width, height,
        ImageFormat.NV21, 0
    )
    transYUV.cropRect = Rect(0, 0, width, height)
    var transYUVInfo =
        BookContourInfo(IntArray(transYUV.dataWidth * transYUV.dataHeight))

    Logger.debug("crop points: ${points.toList()}")

    if (contourDetector.getTransformImageYUV(
            transYUV.data,
            transYUV.dataWidth,
            transYUV.dataHeight,
            1,
            points,
            transYUVInfo
        ) != -1
    ) {
        return Bitmap.createBitmap(
            transYUVInfo.m_image_data,
            transYUVInfo.m_nWidth,
            transYUVInfo.m_nHeight,
            Bitmap.Config.RGB_565
        )
    }
    return null
}

fun saveJpeg(bitmap: Bitmap, targetFile: File) {
    val targetDir = targetFile.parentFile
    targetDir.ensureDir()

    // Quality is fixed at 50, and the target folder is created first so the output stream can be
    // opened.
    FileOutputStream(targetFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 50, it) }
}

/**
 * Points are read as x,y pairs in order. For example, [10,20,30,40,50,60,70,80] gives point 0 at
 * (10,20) and point 3 at (70,80). Any other size of either argument throws
 * IllegalArgumentException.
 */
fun fillAnchorPoints(points: IntArray, cvAnchorPoints: RealmList<CvAnchorPoint>) {
    if(points.size != 4 * 2 || cvAnchorPoints.size != 4) {
        throw IllegalArgumentException("points should be an int array of size 8, but found ${points.size}; " +
                "cvAnchorPoints should be a list of size 4, but found ${cvAnchorPoints.size}")
    }

    cvAnchorPoints.forEachIndexed { index, cvAnchorPoint ->
        cvAnchorPoint.x = points[2 * index]
        cvAnchorPoint.y = points[2 * index + 1]
    }
}

/**
 * Does the reverse of fillAnchorPoints. When the list does not hold exactly four points the result
 * is eight zeros.
 */
fun flattenAnchorPoints(cvPoints: List<CvAnchorPoint>): List<Int> {
    return IntArray(8).apply {
        if(cvPoints.size == 4) {
            cvPoints.forEachIndexed { index, cvAnchorPoint ->
                this[index * 2] = cvAnchorPoint.x
                this[index * 2 + 1] = cvAnchorPoint.y
            }
        }
    }.toList()
}

/**
 * With zipWhole, entries keep the folder name as a prefix, so images/a.jpg is stored as
 * images/a.jpg; without it, each child is added at the top level as a.jpg. Any exception is
 * reported to onZipError with code -1, and onZipSucceed runs only after the zip stream has been
 * closed.
 */
fun zipFolder(inputFolderPath: String, outZipPath: String, zipWhole: Boolean = true,
              onZipSucceed: () -> Unit = {},
              onZipError: (String, Int) -> Unit = { _, _ -> }) {
    try {
        val fos = FileOutputStream(outZipPath)
        ZipOutputStream(fos).use { zos ->
            val srcFile = File(inputFolderPath)
            Logger.info("============== Zip File: ${srcFile.name} ==============")

            if(zipWhole) {
                addToZip(zos, srcFile, srcFile.name)
            } else {
                if(srcFile.isDirectory) {
                    srcFile.listFiles().forEach {
                        addToZip(zos, it, it.name)
                    }
                } else {
                    addToZip(zos, srcFile, srcFile.name)
                }
            }


            Logger.info("============== Zip File: ${srcFile.name} finished ==============")
        }

        onZipSucceed.invoke()
    } catch (e: IOException) {
        onZipError(e.message ?: "", -1)
        Logger.info(e.message)
    } catch (e: Exception) {
        onZipError(e.message ?: "", -1)
    }
}

@Throws(IOException::class)
private fun addToZip(zos: ZipOutputStream, srcFile: File, dirName: String) {
    if (srcFile.isDirectory) {
        val fileNames = srcFile.listFiles()
        fileNames!!.forEach {
            addToZip(zos, it, dirName + "/" + it.name)
        }
    } else {
        val fis = FileInputStream(srcFile)
        val zipEntry = ZipEntry(dirName)
        // The entry timestamp is fixed, so the archive does not carry the files' modification
        // times.
        zipEntry.time = 0
        fis.use {
            zos.putNextEntry(zipEntry)
            it.copyTo(zos)
            zos.closeEntry()
        }
    }
}

/**
 * Runs unzipSync and reports the outcome through the callbacks instead of throwing.
 */
fun unzipFile(zipFile: File, destDirectory: File, onSucceed: () -> Unit, onFailed: (Exception) -> Unit) {
    try {
        unzipSync(zipFile, destDirectory)
        onSucceed()
    } catch (e: Exception) {
        onFailed(e)
    }
}

/**
 * Creates the destination if needed and extracts entries in stream order. Each entry's path is
 * checked by resolveEntryFile before any file is written, so an entry outside the destination
 * stops extraction with an IOException.
 */
fun unzipSync(zipFile: File, destDirectory: File) {
    if (destDirectory.isFile) {
        throw RuntimeException("destDirectory should be directory, found file")
    }

    if (!destDirectory.exists() && !destDirectory.mkdirs()) {
        throw RuntimeException("can not create file ${destDirectory.absolutePath}")
    }

    ZipInputStream(FileInputStream(zipFile)).use { zipStream ->
        var entry = zipStream.getNextEntry()
        while (entry != null) {
            val entryFile = resolveEntryFile(destDirectory, entry.name)
            if (!entry.isDirectory) {
                extractEntry(zipStream, entryFile)
            } else {
                entryFile.mkdirs()
            }
            zipStream.closeEntry()
            entry = zipStream.getNextEntry()
        }
    }
}

@Throws(IOException::class)
private fun resolveEntryFile(destDirectory: File, entryName: String): File {
    val entryFile = File(destDirectory, entryName)
    val destPath = destDirectory.canonicalPath
    val entryPath = entryFile.canonicalPath
    // Canonical paths are compared, so names such as ../x.jpg that resolve outside destDirectory
    // are rejected, while an entry naming the destination itself is accepted.
    if (entryPath != destPath && !entryPath.startsWith(destPath + File.separator)) {
        throw IOException("zip entry is outside of the target directory: $entryName")
    }
    return entryFile
}

@Throws(IOException::class)
private fun extractEntry(ins: ZipInputStream, outFile: File) {
    // Parent folders are created because entries for files can come before, or without, entries
    // for their folders.
    if (!outFile.parentFile.exists()) {
        outFile.parentFile.mkdirs()
    }
    BufferedOutputStream(FileOutputStream(outFile)).use { outs ->
        ins.copyTo(outs)
    }
}

/**
 * Returns the MD5 as lowercase hex, 32 characters for any readable file, and "" when the file
 * cannot be opened or read; isContentComplete compares this value with imageMd5.
 */
fun computeMd5(file: File): String {
    return try {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { inputStream ->
            while (inputStream.available() > 0) {
                val currentChunk =
                    ByteArray(1024 * 1024) // (8kb == 8192bytes; 32kb = 32768bytes; 1M = 1024 * 1024)
                // Only the bytes actually read are passed to the digest, so a short final chunk
                // does not add the buffer's leftover zeros.
                val actuallyRead =
                    inputStream.read(currentChunk) // number of bytes actually read into the chunk
                digest.update(currentChunk, 0, actuallyRead)
            }
        }

        String(Hex.encodeHex(digest.digest()))
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        ""
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    }
}
}
