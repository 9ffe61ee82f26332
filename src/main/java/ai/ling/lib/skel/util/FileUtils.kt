package ai.ling.lib.skel.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtils {

    /**
     * Appends the whole stream to the file, so a download resumed with a Range header continues
     * the bytes already there. Both streams are closed when done.
     */
    @Throws(IOException::class)
    fun writeStream(input: InputStream, file: File) {
        input.use { source -> FileOutputStream(file, true).use { source.copyTo(it) } }
    }
}
