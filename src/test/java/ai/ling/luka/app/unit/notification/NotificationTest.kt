package ai.ling.luka.app.unit.notification

import ai.ling.luka.app.repo.PersonalMessageRepository
import ai.ling.luka.app.repo.entity.PersonalMessageEntity
import ai.ling.luka.app.unit.views
import ai.ling.luka.app.Screens.idleUntil
import ai.ling.luka.app.Accounts
import ai.ling.luka.app.Accounts.await
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.stub.server.StubServer
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.jcodecraeer.xrecyclerview.XRecyclerView
import org.junit.Assert.assertEquals
import ai.ling.luka.app.repo.UserRepository
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Notifications: the user's messages a page at a time, pull to refresh, mark read, reload on push. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    // the app logs in to IM at start when user data is cached: later tests start logged out
    @After
    fun logOut() = UserRepository.clearUserData()

    @Test
    fun pagesMarkReadAndReloadOnPush() {
        val phone = Accounts.register() // the server greets a new account with one message
        repeat(11) { StubServer.postMessage(phone, "Note $it", "Body $it") }
        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = activity.views<XRecyclerView>().single()
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as BaseRecyclerAdapter<PersonalMessageEntity>
        fun titles() = adapter.items.map { it.title }
        idleUntil { adapter.itemCount > 0 }
        assertEquals((10 downTo 1).map { "Note $it" }, titles())

        // the footer asks for the next page, a pull starts again from page 1
        val fragment = activity.fragmentManager.fragments.filterIsInstance<NotificationFragment>().single()
        fragment.onNextPage()
        idleUntil { adapter.itemCount == 12 }
        assertEquals(listOf("Note 0", "Welcome"), titles().takeLast(2))
        list.refresh()
        idleUntil { adapter.itemCount == 10 }

        // tapping a message marks it read, on the server too
        val holder = adapter.createItemViewHolder(list, 0)
        adapter.bindViewHolder(holder, 1)
        holder.itemView.performClick()
        idleUntil { adapter.items[1].is_read }
        val listed = await(PersonalMessageRepository.getMessages(1, 10)).messages
        assertEquals(listOf(false, true), listed.take(2).map { it.is_read })

        // a push makes the list load again
        StubServer.postMessage(phone, "Pushed", "New")
        activity.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED))
        idleUntil { titles().first() == "Pushed" }
        assertEquals(10, adapter.itemCount)
    }
}
