/*
 * Shows ForgetPasswordFragment full screen; the base title bar is hidden because the fragment
 * draws its own.
 */
package ai.ling.luka.app.unit.forgetpassword

import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.gone

class ForgetPasswordActivity : BaseTransparentTitleActivity() {
    override fun initViews() {
        super.initViews()
        // 标题栏在页面布局里
        titleBar.gone()
        addFragment(ForgetPasswordFragment())
    }
}
