/*
 * Holds the settings for one download. cacheFileName can change so that the task can fill in a
 * generated name.
 */
package ai.ling.lib.download.task.entity

import ai.ling.lib.download.task.DownloadTask

import android.content.Context

import java.io.File

internal open class DownloadInfo(
    val context: Context?,
    val downloadUrl: String,
    val cacheDir: File,
    var cacheFileName: String,
    val listener: DownloadTask.Listener?,
    val progressListener: (percent: Int) -> Unit = {}
)
