package ai.ling.luka.app.unit

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.await
import ai.ling.luka.app.initApp
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.stub.server.StubServer
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ai.ling.luka.app.R
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

/** A fresh user (profile filled in) on the stand-in server, its data fetched; with a robot bound by QR and a child. */
fun signUp(withRobot: Boolean = true, withChild: Boolean = false): String {
    initApp()
    val phone = "137" + System.nanoTime().toString().takeLast(8)
    UserRepository.sendCaptcha(CaptchaEntity(phone, 1, "CN")).await().assertNoErrors()
    UserRepository.register(RegisterEntity(phone, "secret1", StubServer.lastCaptcha(phone)!!, "CN")).await().assertNoErrors()
    var user = UserRepository.fetchUserData().await().values()[0]
    UserRepository.updateUser(user.user.copy(nickname = "Parent", isEdited = true)).await().assertNoErrors()
    user = UserRepository.fetchUserData().await().values()[0]
    if (withRobot) {
        StubServer.robotReadsQr(user.user.userId, "udid-$phone")
        UserRepository.fetchUserData().await().assertNoErrors()
    }
    if (withChild) {
        UserRepository.createChild(UserRepository.robot!!.id, ChildEntity("", "", "Kid", 1, "2020-01-01")).await().assertNoErrors()
        UserRepository.fetchUserData().await().assertNoErrors()
    }
    PbrApplication.loginIm(user.netease)
    UserRepository.loginNim(user.netease)
    idle()
    return phone
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds (server replies come on other threads). */
fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!condition() && System.currentTimeMillis() < end) {
        idle()
        Thread.sleep(5)
    }
    idle()
}

/** Every view of the activity's window of the given type, in layout order. */
inline fun <reified T : View> Activity.views(): List<T> = allViews(window.decorView).filterIsInstance<T>()

fun allViews(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else listOf()

/** The text of the last toast (ToastHelper reuses one toast with its own view). */
fun lastToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.message)?.text?.toString()
