/*
 * Shows LoginFragment full screen; the base title bar is hidden because the login layout has its
 * own.
 */
package ai.ling.luka.app.unit.login

import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.gone

class LoginActivity : BaseTransparentTitleActivity() {
    override fun initViews() {
        super.initViews()
        // 标题栏在登录页的布局里
        titleBar.gone()
        addFragment(LoginFragment())
    }
}
