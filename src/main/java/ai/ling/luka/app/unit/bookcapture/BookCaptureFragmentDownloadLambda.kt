/*
 * When invoked, starts the fragment's download task fetching its image zip URL into its download
 * file, and does nothing while that URL is null.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.utils.DownloadTask

internal class BookCaptureFragmentDownloadLambda(private val downloadTask: DownloadTask, private val fragment: BookCaptureFragment, private val url: String) : () -> Unit {
override fun invoke() {
  if (fragment.getImageZipUrl() != null) {
    fragment.startDownload(downloadTask, fragment.getDownloadFile(), fragment.getImageZipUrl()!!)
  }
}
}
