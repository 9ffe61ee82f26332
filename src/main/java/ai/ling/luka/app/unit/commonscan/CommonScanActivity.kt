package ai.ling.luka.app.unit.commonscan

import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.gone
import android.os.Bundle

/**
 * Hosts CommonScanFragment (own title bar); the scan type extra becomes the fragment's argument.
 * The decoded text comes back as extra CommonScanKeys.resultCode with RESULT_OK.
 */
class CommonScanActivity : BaseTransparentTitleActivity() {

    override fun initViews() {
        super.initViews()
        titleBar.gone()
        addFragment(CommonScanFragment().apply {
            arguments = Bundle().apply {
                putString(CommonScanKeys.keyScanType, intent.getStringExtra(CommonScanKeys.keyScanType))
            }
        })
    }
}
