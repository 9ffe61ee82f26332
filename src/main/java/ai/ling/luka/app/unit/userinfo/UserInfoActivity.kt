/*
 * Hosts a UserInfoFragment and controls how the user can leave it. The intent's type extra becomes
 * the fragment's flow and decides whether the title bar's back area is shown. Outside the default
 * flow, both the back area and system back check the fragment for unsaved changes and show its
 * discard dialog instead of finishing. Activity results go straight to the fragment, so initViews
 * must run before any result arrives.
 */
package ai.ling.luka.app.unit.userinfo

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.manager.AppRouter
import android.content.Intent
import android.view.View

class UserInfoActivity : BaseActivity() {

    private var infoType = AppRouter.BabyInfoIntentKeys.defaultType
    private val requestCode = 123

    private lateinit var fragment: UserInfoFragment

    override fun initViews() {
        super.initViews()
        infoType = intent.getStringExtra(AppRouter.BabyInfoIntentKeys.keyType)

        // In the default flow the back area is hidden and onBackPressed ignores the press, so back
        // cannot leave this screen.
        if (infoType == AppRouter.BabyInfoIntentKeys.defaultType) {
            titleBar.leftAreaVisibility = View.INVISIBLE
        } else {
            titleBar.leftAreaVisibility = View.VISIBLE
            titleBar.onLeftClick = {
                if (fragment.hasUnsavedChanges()) {
                    fragment.showDiscardDialog()
                } else {
                    finish()
                }
            }
        }
        titleBar.titleText = getStringFromContext(R.string.user_info_title_user_info)
        initFragment()
    }

    private fun initFragment() {
        fragment = UserInfoFragment()
        fragment.currentFlow = infoType
        addFragment(fragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fragment.onActivityResultHandled(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (infoType != AppRouter.BabyInfoIntentKeys.defaultType
      ) {
            if (fragment.hasUnsavedChanges()) {
                fragment.showDiscardDialog()
            } else {
                super.onBackPressed()
            }
        }
    }
}
