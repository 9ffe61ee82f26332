/*
 * Exercises BookCacheFiles on real files: the MD5 of a file, whether a book's cached content
 * matches its image files, zipping a folder and unzipping it back, and refusing a zip entry that
 * would land outside the target folder. Every test except the content test works in a
 * TemporaryFolder. The content test uses the directories BookCacheFiles derives from a book uuid.
 */
package ai.ling.luka.app.common

import ai.ling.luka.app.repo.entity.BookCaptureContent
import ai.ling.luka.app.repo.entity.PictureItem
import ai.ling.repo.util.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class BookCacheFilesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun md5IsLowercaseHexOfTheContent() {
        val file = tmp.newFile().apply { writeText("abc") }
        // The expected value is the lowercase hex MD5 of the three bytes written. A missing file
        // gives an empty string rather than an exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", BookCacheFiles.computeMd5(file))
        assertEquals("", BookCacheFiles.computeMd5(File(tmp.root, "missing")))
    }

    @Test
    fun contentIsCompleteOnlyWhenEveryListedImageIsThere() {
        // nanoTime keeps the uuid fresh, so files left by an earlier run cannot make the content
        // look complete before the first assertion.
        val uuid = "book-" + System.nanoTime()
        assertFalse(BookCacheFiles.isContentComplete(uuid))
        val images = BookCacheFiles.getBookImagesDir(uuid).apply { mkdirs() }
        val pages = listOf("p1", "p2").map { File(images, "$it.jpg").apply { writeText(it) } }
        // The content file lists each page with the MD5 of its image, so completeness is judged by
        // checksum and not only by presence. Rewriting p2 afterwards breaks its checksum.
        BookCacheFiles.getContentFile(uuid).writeText(JsonUtils.gson.toJson(BookCaptureContent("",
            pages.map { PictureItem(it.nameWithoutExtension, listOf(), BookCacheFiles.computeMd5(it)) })))
        assertTrue(BookCacheFiles.isContentComplete(uuid))
        pages[1].writeText("changed")
        assertFalse(BookCacheFiles.isContentComplete(uuid))
    }

    @Test
    fun folderZipsAndUnzipsBack() {
        val book = tmp.newFolder("book")
        File(book, "images").mkdirs()
        File(book, "images/1.jpg").writeText("page")
        val zip = File(tmp.root, "book.zip")
        var zipped = false
        // The success callback must already have run when zipFolder returns, because zipped is
        // read right after.
        BookCacheFiles.zipFolder(book.path, zip.path, onZipSucceed = { zipped = true })
        assertTrue(zipped)

        val out = tmp.newFolder("out")
        BookCacheFiles.unzipSync(zip, out)
        // Entry paths keep the zipped folder's own name, so the page lands under out/book/images
        // rather than directly in out.
        assertEquals("page", File(out, "book/images/1.jpg").readText())
    }

    @Test
    fun entryOutsideTheTargetIsRefused() {
        val zip = File(tmp.root, "evil.zip")
        ZipOutputStream(FileOutputStream(zip)).use {
            // The parent step in the entry name would resolve to tmp.root, one level above dest,
            // if the name were joined to the target as it stands.
            it.putNextEntry(ZipEntry("../evil.txt"))
            it.write(1)
            it.closeEntry()
        }
        var error: Exception? = null
        // The refusal is reported through the error callback, and nothing may be written to the
        // folder above dest.
        BookCacheFiles.unzipFile(zip, tmp.newFolder("dest"), {}, { error = it })
        assertTrue(error != null && !File(tmp.root, "evil.txt").exists())
    }
}
