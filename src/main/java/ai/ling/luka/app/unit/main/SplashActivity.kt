/*
 * Splash screen host: hides the title bar and builds SplashFragment. The fragment's finishOnExit
 * flag comes from the flagExtraKey extra, which defaults to false. It wires SplashPresenterImpl to
 * the fragment, then adds it.
 */
package ai.ling.luka.app.unit.main

import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.gone

/**
 * 启动页: 播放启动视频后按用户状态跳转; 带 [flagExtraKey] 启动时只播放视频, 结束后关闭
 */
class SplashActivity : BaseTransparentTitleActivity() {

    companion object {
        val flagExtraKey = "flag_extra_finish_on_exit"
    }

    override fun initViews() {
        super.initViews()
        titleBar.gone()
        val fragment = SplashFragment()
        fragment.finishOnExit = intent.getBooleanExtra(flagExtraKey, false)
        SplashPresenterImpl(fragment)
        addFragment(fragment)
    }
}
