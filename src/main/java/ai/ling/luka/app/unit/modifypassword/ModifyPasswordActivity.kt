/*
 * Hosts the password-change screen: view setup creates and adds the fragment, then sets the title
 * bar text from a string resource.
 */
package ai.ling.luka.app.unit.modifypassword

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.getAppString

class ModifyPasswordActivity : BaseActivity() {

    /**
     * Assigned in addFragment; reading it before initViews runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragment: ModifyPasswordFragment

    override fun initViews() {
        super.initViews()
        addFragment()
        titleBar.titleText = getAppString(R.string.modify_password_title_modify_password)
    }

    private fun addFragment() {
        fragment = ModifyPasswordFragment()
        addFragment(fragment)
    }
}
