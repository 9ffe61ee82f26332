/*
 * Hosts the capture list fragment under a titled bar and forwards each CaptureProgressEvent's
 * progress to it. Other events reach only the base handler. The fragment is created lazily, on its
 * first use in initViews or in an event.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.base.EventPoster
import ai.ling.luka.app.constant.CaptureProgressEvent
import ai.ling.luka.app.extension.getAppString

class CaptureListActivity : BaseActivity() {

  override fun initViews() {
    titleBar.setTitleText(getAppString(R.string.book_capture_list_title))
    addFragment(captureListFragment)
  }
  private val captureListFragment by lazy {
    CaptureListFragment()
  }

  override fun onEvent(event: EventPoster) {
    super.onEvent(event)
    when(event){
      is CaptureProgressEvent -> captureListFragment.updateProgress(event.progress)
    }
  }
  companion object {
    private const val START_TYPE_KEY = "key_book_capture_start_type"
    val startTypeFirst = 1
    val startTypeSecond = 2
  }
}
