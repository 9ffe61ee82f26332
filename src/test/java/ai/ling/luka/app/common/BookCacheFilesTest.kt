package ai.ling.luka.app.common

import org.junit.Assert.assertEquals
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
        assertEquals("900150983cd24fb0d6963f7d28e17f72", BookCacheFiles.computeMd5(file))
        assertEquals("", BookCacheFiles.computeMd5(File(tmp.root, "missing")))
    }

    @Test
    fun folderZipsAndUnzipsBack() {
        val book = tmp.newFolder("book")
        File(book, "images").mkdirs()
        File(book, "images/1.jpg").writeText("page")
        val zip = File(tmp.root, "book.zip")
        var zipped = false
        BookCacheFiles.zipFolder(book.path, zip.path, onZipSucceed = { zipped = true })
        assertTrue(zipped)

        val out = tmp.newFolder("out")
        BookCacheFiles.unzipSync(zip, out)
        assertEquals("page", File(out, "book/images/1.jpg").readText())
    }

    @Test
    fun entryOutsideTheTargetIsRefused() {
        val zip = File(tmp.root, "evil.zip")
        ZipOutputStream(FileOutputStream(zip)).use {
            it.putNextEntry(ZipEntry("../evil.txt"))
            it.write(1)
            it.closeEntry()
        }
        var error: Exception? = null
        BookCacheFiles.unzipFile(zip, tmp.newFolder("dest"), {}, { error = it })
        assertTrue(error != null && !File(tmp.root, "evil.txt").exists())
    }
}
