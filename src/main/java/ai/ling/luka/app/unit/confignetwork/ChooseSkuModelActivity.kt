package ai.ling.luka.app.unit.confignetwork

import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.manager.AppRouter

/**
 * Hosts ChooseSkuModelFragment, which draws its own title bar; the start type is passed on.
 */
class ChooseSkuModelActivity : BaseTransparentTitleActivity() {

    override fun initViews() {
        super.initViews()
        titleBar.gone()
        addFragment(ChooseSkuModelFragment().apply {
            skuModel = intent.getStringExtra(AppRouter.startTypeKey)
        })
    }
}
