package ai.ling.luka.app.unit

import ai.ling.luka.app.Screens
import ai.ling.luka.app.unit.main.MainActivity
import ai.ling.luka.app.view.titlebar.MainTabsTitleBar
import ai.ling.luka.app.initApp
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.repo.FileCache
import ai.ling.stub.server.StubServer
import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.Observable
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A user of the content screens: registered on the stand-in server, with a robot and a child. */
object Reader {
    private var n = System.nanoTime() % 100000000

    /** The robot's udid. */
    lateinit var udid: String

    fun <T> await(source: Observable<T>): T {
        var result: Any? = null
        source.subscribe({ result = it }, { result = it })
        idleUntil { result != null }
        (result as? Throwable)?.let { throw it }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    fun signUp() {
        initApp()
        val phone = "137" + (++n).toString().padStart(8, '0')
        await(UserRepository.sendCaptcha(CaptchaEntity(phone, 1, "CN")))
        await(UserRepository.register(RegisterEntity(phone, "abc123", StubServer.lastCaptcha(phone)!!, "CN")))
        udid = "content-robot-$n"
        val robotId = StubServer.robotReadsQr(FileCache.getDefault().getString("token"), udid)
        await(UserRepository.fetchUserData())
        await(UserRepository.createChild(robotId, ChildEntity("", "", "Kid", 1, "2016-01-01")))
        await(UserRepository.fetchUserData())
    }
}

val app get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until [done] holds, while requests run on their own threads. */
fun idleUntil(done: () -> Boolean = { true }) = Screens.idleUntil(done)

fun <T : Activity> launch(cls: Class<T>, vararg extras: Pair<String, String>): T {
    val intent = Intent(app, cls).apply { extras.forEach { putExtra(it.first, it.second) } }
    return Robolectric.buildActivity(cls, intent).setup().get().also { idleUntil() }
}

/** A tab of the main screen, checked as a user taps it. */
fun <T : Fragment> mainTab(tab: MainTabsTitleBar.Tab): T {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    (main.titleBar as MainTabsTitleBar).checkedTab = tab
    idleUntil()
    @Suppress("UNCHECKED_CAST")
    return main.tabFragments[tab.ordinal] as T
}

/** Leaves the main screen's [tab] for [other] and taps it again. */
fun leaveAndComeBack(tab: Fragment, other: MainTabsTitleBar.Tab) {
    val tabs = (tab.activity as MainActivity).titleBar as MainTabsTitleBar
    val own = tabs.checkedTab
    tabs.checkedTab = other
    idleUntil()
    tabs.checkedTab = own
    idleUntil()
}

fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/** Taps the shown view with [text], or the first of its parents that takes taps. */
fun tap(root: View, text: String, long: Boolean = false) {
    var view = views(root).first { it is TextView && it.isShown && it.text.toString() == text }
    while (!(if (long) view.isLongClickable else view.hasOnClickListeners()) && view.parent is View) view = view.parent as View
    if (long) view.performLongClick() else view.performClick()
    idleUntil()
}
