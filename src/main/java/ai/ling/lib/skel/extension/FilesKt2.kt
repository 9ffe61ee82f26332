/*
 * Creates directories on demand and deletes file trees depth-first; a shared lock and a list of
 * image extensions are declared alongside.
 */
package ai.ling.lib.skel.extension

import java.io.File
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock

private val IMAGE_EXTENSIONS = listOf("bmp", "jpg", "jpeg", "png")

val LOCK = ReentrantLock()

/**
 * Returns the receiver when it already exists (even as a plain file) or was just created.
 */
fun File.ensureDir() =
        if (!exists() && !mkdirs()) throw IOException("Failed to create dir $name")
        else this


    /**
     * Delete file or directory recursively.
     *
     * @return true if success, false otherwise
     */
    fun File.deleteRecursively(): Boolean {
        try {
            if (isDirectory) {
                return (listFiles()?.run {
                    // Children are deleted first, but && short-circuits, so after one child fails
                    // the rest are skipped; a null listing counts as success.
                    fold(true) { acc, file -> acc && file.deleteRecursively() }
                } ?: true) && delete()
            } else {
                return delete()
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            return false
        }
    }
