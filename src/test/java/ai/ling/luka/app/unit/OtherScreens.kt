package ai.ling.luka.app.unit

import ai.ling.luka.app.R
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.stub.server.StubServer
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.Observable
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until [done] holds (requests to the stand-in server run on their own threads). */
fun idleUntil(done: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun <T> Observable<T>.value(): T {
    var result: Any? = null
    subscribe({ result = it }, { result = it })
    idleUntil { result != null }
    (result as? Throwable)?.let { throw it }
    @Suppress("UNCHECKED_CAST")
    return result as T
}

/** A new account, logged in as after registering; returns its phone. */
fun signUp(): String {
    val phone = "137" + System.nanoTime().toString().takeLast(8)
    UserRepository.sendCaptcha(CaptchaEntity(phone, 1, "CN")).value()
    UserRepository.register(RegisterEntity(phone, "abc123", StubServer.lastCaptcha(phone)!!, "CN")).value()
    UserRepository.fetchUserData().value()
    return phone
}

fun toastText(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.message)?.text?.toString()

fun <T : View> View.all(cls: Class<T>): List<T> =
    (if (cls.isInstance(this)) listOf(cls.cast(this)) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(cls) } } ?: emptyList())

fun Activity.textView(text: String): TextView =
    window.decorView.all(TextView::class.java).first { it.text.toString() == text }
