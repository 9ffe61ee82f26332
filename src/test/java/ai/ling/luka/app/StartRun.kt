package ai.ling.luka.app

import ai.ling.luka.app.Screens.click
import ai.ling.luka.app.Screens.fragment
import ai.ling.luka.app.Screens.idleUntil
import ai.ling.luka.app.Screens.launch
import ai.ling.luka.app.Screens.next
import ai.ling.luka.app.unit.login.LoginFragment
import ai.ling.luka.app.unit.main.MainActivity
import ai.ling.luka.app.unit.register.RegisterFragment
import ai.ling.stub.server.StubServer
import android.app.Activity
import android.content.Intent
import org.junit.Assume.assumeTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program started as its users start it, with Robolectric as the Android host: the stand-in
 * server on loopback (started by StubServerPlugin), the manifest's launcher activity, then the
 * screens its routing opens, each written as a PNG under target/start/ and printed.
 * Runs only with -Dstart=true (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {
    companion object {
        /** Skipped before its application starts: its graphics mode needs a sandbox of its own. */
        @BeforeClass
        @JvmStatic
        fun onlyWhenAsked() = assumeTrue(System.getProperty("start") == "true")
    }

    private var shots = 0

    private fun show(activity: Activity): Activity {
        val file = File("target/start/%02d-%s.png".format(++shots, activity.javaClass.simpleName))
        Screens.screenshot(activity, file)
        println("front: ${activity.javaClass.name}  ($file)")
        return activity
    }

    private fun str(id: Int) = Screens.app.getString(id)

    /** Starts the launcher; the launch video does not finish under the host, so the user skips it. */
    private fun launcher(): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Screens.app.packageName)
        val info = Screens.app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val splash = show(launch(Class.forName(info.name) as Class<Activity>, main.setClassName(info.packageName, info.name)))
        click(splash, str(R.string.splash_button_skip))
        return show(next())
    }

    @Test
    fun start() {
        println("server: " + StubServer.start())

        // A new user: start screen, register
        var start = launcher()
        click(start, str(R.string.register_title_register))
        val register = show(next())
        val phone = Accounts.freshPhone()
        val form = fragment<RegisterFragment>(register)
        form.phoneNumberView.setText(phone)
        click(register, str(R.string.register_button_get_captcha))
        idleUntil { StubServer.lastCaptcha(phone) != null }
        form.captchaView.setText(StubServer.lastCaptcha(phone)!!)
        form.passwordView.setText("abc123")
        show(register)
        click(register, str(R.string.register_button_register_and_login))
        // routed on to the profile screen
        show(next())

        // The profile, robot and child set up (their screens' requests), then the app started again
        Accounts.editProfile()
        Accounts.addChild(Accounts.bindRobot())
        val main = launcher() as MainActivity

        // Back out: menu, settings, logout
        main.titleBar.onLeftClick()
        idleUntil()
        show(main)
        click(main, str(R.string.setting_title_setting))
        val setting = show(next())
        click(setting, str(R.string.setting_button_logout))
        show(setting)
        click(setting, str(R.string.global_common_confirm))
        start = show(next())

        // And in again: login
        click(start, str(R.string.login_button_login))
        val login = show(next())
        val loginForm = fragment<LoginFragment>(login)
        loginForm.phoneInput.setText(phone)
        loginForm.passwordInput.setText("abc123")
        loginForm.loginButton.performClick()
        show(next())
    }
}
