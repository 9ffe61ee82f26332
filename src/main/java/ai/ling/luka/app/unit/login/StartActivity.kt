/*
 * Start screen for logged-out users: hides the inherited title bar and shows StartFragment as the
 * only content.
 */
package ai.ling.luka.app.unit.login

import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.gone

/**
 * 未登录时的首页: 登录或注册
 */
class StartActivity : BaseTransparentTitleActivity() {
    override fun initViews() {
        super.initViews()
        titleBar.gone()
        addFragment(StartFragment())
    }
}
