/*
 * Decides whether app-specific external storage has room to record: video is measured in the
 * Movies directory against 300 MB and audio in the Music directory against 100 MB; exposed to Java
 * as StorageSpaceChecker.
 */
@file:JvmName("StorageSpaceChecker")

package ai.ling.skel.common

import android.content.Context
import android.os.Environment
import java.io.File

private val audioMinSpaceMb: Int = 100
private val videoMinSpaceMb: Int = 300

/**
 * 检查是否有足够的存储空间
 * @param context 上下文
 * @param fileType 文件类型
 */
fun hasEnoughSpace(context: Context, fileType: FileType): Boolean {
    if (fileType == FileType.VIDEO) {
        var fileDir: File =
            context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        // check has enough space to record
        val freeSpace = fileDir.freeSpace
        // Integer division truncates to whole megabytes, so 314,572,799 free bytes gives 299 and
        // fails the 300 check.
        return (freeSpace / (1024 * 1024)) >= videoMinSpaceMb
    } else if (fileType == FileType.AUDIO) {
        val fileDir: File =
            context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        val freeSpace = fileDir.freeSpace
        return (freeSpace / (1024 * 1024)) >= audioMinSpaceMb
    }
    return false
}
