/*
 * Registration screen host: hides the inherited title bar, since the page layout has its own, and
 * shows RegisterFragment.
 */
package ai.ling.luka.app.unit.register

import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.gone

class RegisterActivity : BaseTransparentTitleActivity() {
    override fun initViews() {
        super.initViews()
        // 标题栏在注册页的布局里
        titleBar.gone()
        addFragment(RegisterFragment())
    }
}
