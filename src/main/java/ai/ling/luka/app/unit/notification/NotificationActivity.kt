package ai.ling.luka.app.unit.notification

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.constant.PushReceivedEvent
import ai.ling.luka.app.extension.str
import org.greenrobot.eventbus.Subscribe

class NotificationActivity : BaseActivity() {
    private var fragment: NotificationFragment? = null

    override fun initViews() {
        super.initViews()
        addFragment()
        titleBar.setTitleText(str(R.string.message_title_message))
    }

    private fun addFragment() {
        val fragment = NotificationFragment()
        this.fragment = fragment
        addFragment(fragment)
    }

    /**
     * EventBus delivers each PushReceivedEvent here. Each one puts the list fragment back into
     * its loading view, if the fragment exists.
     */
    @Subscribe
    fun onRecieveJpush(event: PushReceivedEvent) {
        fragment?.showLoadingView()
    }

}
