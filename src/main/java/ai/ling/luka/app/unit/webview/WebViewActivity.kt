/*
 * Hosts a WebViewFragment for the URL in the intent extras and finishes at once when that URL is
 * missing or blank. The fragment receives all the extras, the close button finishes the activity,
 * and system back goes to the fragment's goBack.
 */
package ai.ling.luka.app.unit.webview

import ai.ling.luka.app.R
import ai.ling.luka.app.base.ShareableActivity
import ai.ling.luka.app.extension.getStringFromContext

class WebViewActivity : ShareableActivity() {
  private var fragment: WebViewFragment? = null

  override fun initViews() {
    super.initViews()
    titleBar.leftBtnText = getStringFromContext(R.string.global_common_close)
    initFragment()
    titleBar.onLeftClick = {
      finish()
    }
  }

  override fun initListeners() {
    super.initListeners()
    // The share button shows once the page answers wxShare with channels.
    hideShareButton()
  }

  private fun initFragment() {
    val url = intent?.getStringExtra(WebViewExtraKeys.keyUrl)
    if (url.isNullOrBlank()) {
      finish()
      return
    }

    fragment =
      WebViewFragment().apply {
        arguments = intent.extras
      }
    addFragment(fragment!!)
  }

  override fun onBackPressed() {
    // If the fragment was never created, the back press does nothing.
    fragment?.goBack()
  }
}
