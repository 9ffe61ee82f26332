/*
 * Opens the one-to-one chat screen from the home fragment's activity. Users the application flags
 * as WeChat users get the WeChat activity, and all others get the in-app messaging activity, both
 * with no extras.
 */
package ai.ling.luka.app.unit.home

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.unit.im.ImActivity
import ai.ling.luka.app.unit.weichat.WeichatActivity
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 单聊
 */
internal class ChatEntryAction(
    private val layout: _RelativeLayout,
    private val outer: HomeFragmentListener
) : () -> Unit {
    override fun invoke() {
        if (PbrApplication.isUserWeChatUser()) {
            AnkoInternals.internalStartActivity(outer.fragment.activity, WeichatActivity::class.java, arrayOf())
        } else {
            AnkoInternals.internalStartActivity(outer.fragment.activity, ImActivity::class.java, arrayOf())
        }
    }
}
