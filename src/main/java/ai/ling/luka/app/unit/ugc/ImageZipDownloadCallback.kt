/*
 * Callback that, when invoked, starts the fragment's zip download into imageZipFile, but only if
 * the fragment has an imageZipUrl; otherwise it does nothing.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.utils.DownloadTask

internal class ImageZipDownloadCallback(private val downloadTask: DownloadTask,
                               private val recordFragment: RecordFragment,
                               private val url: String) : Function0<Unit> {
    override fun invoke() {
        if (recordFragment.imageZipUrl != null) {
            recordFragment.runZipDownload(downloadTask, recordFragment.imageZipFile, recordFragment.imageZipUrl!!)
        }
    }
}
