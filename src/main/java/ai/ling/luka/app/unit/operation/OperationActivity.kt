package ai.ling.luka.app.unit.operation

import ai.ling.luka.app.base.BaseActivity

/**
 * An operation page: [opIdKey] names it, [isTestKey] asks for its preview, [displayTitleKey] and
 * [backgroundColorKey] (a colour string) dress it.
 */
class OperationActivity : BaseActivity() {
    override fun initViews() {
        super.initViews()
        titleBar.titleText = intent.getStringExtra(displayTitleKey) ?: intent.getStringExtra("title") ?: ""
        addFragment(OperationFragment().apply {
            opId = intent.getStringExtra(opIdKey) ?: ""
            preview = intent.getBooleanExtra(isTestKey, false)
            backgroundColor = intent.getStringExtra(backgroundColorKey)
        })
    }
}
