/*
 * Robolectric tests walk the network-setup flow: picking a robot model, typing the Wi-Fi details,
 * and the QR screen that waits for a robot to bind. Each test starts from signUp(withRobot =
 * false), so the user has a nickname but no robot yet. The QR test swaps RxJava's computation
 * scheduler for a TestScheduler so the screen's timed polls run only when the test moves that
 * clock. It then drives the server side with StubServer.robotReadsQr. tearDown undoes the
 * scheduler swap and signs the user out, so neither leaks into the next test.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.ResourceManager.LukaAnimationView
import ai.ling.luka.app.await
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.SkinType
import ai.ling.luka.app.unit.confignetwork.ChooseSkuModelActivity
import ai.ling.luka.app.unit.confignetwork.InputWifiActivity
import ai.ling.luka.app.unit.confignetwork.QrCodeWifiInfoActivity
import ai.ling.stub.server.StubServer
import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.gson.JsonParser
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ConfigNetworkTest {

    /**
     * A getter, not a stored value, so each use shadows the application of the test that is
     * running.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        // Drops the computation scheduler handler set in the QR test; without this, later
        // computation work would wait on a TestScheduler that nothing advances.
        RxJavaPlugins.reset()
        UserRepository.clearUserData()
    }

    @Test
    fun chosenModelSetsTheThemeAndOpensWifiInput() {
        // A user without a robot, so the register flow still has the model choice ahead of it.
        signUp(withRobot = false)
        val intent = Intent(RuntimeEnvironment.getApplication(), ChooseSkuModelActivity::class.java)
            .putExtra(AppRouter.startTypeKey, AppRouter.typeRegister)
        // setup() drives the activity through create, start and resume before the buttons are
        // read.
        val activity = Robolectric.buildActivity(ChooseSkuModelActivity::class.java, intent).setup().get()
        // The first button in layout order is expected to pick the model named
        // PbrApplication.redSkuName, whose theme is PINK.
        activity.views<Button>()[0].performClick()

        val next = app.nextStartedActivity
        assertEquals(InputWifiActivity::class.java.name, next.component!!.className)
        assertEquals(AppRouter.typeRegister, next.getStringExtra(AppRouter.startTypeKey))
        assertEquals(PbrApplication.redSkuName, next.getStringExtra(InputWifiActivity.skuDeviceTypeKey))
        // The theme is saved in the background, so the main looper runs until the cached user
        // shows PINK, for up to the 10-second default.
        waitFor { UserRepository.userEntity?.theme == SkinType.PINK }
        assertEquals("Parent", UserRepository.userEntity!!.nickname)
        // The server copy is fetched again, so this checks what was saved and not only the cache.
        assertEquals(SkinType.PINK, UserRepository.fetchUserData().await().values()[0].user.theme)
    }

    @Test
    fun refusedLocationStillLeadsToTheInputWhichRefusesABlankName() {
        signUp(withRobot = false)
        val input = Robolectric.buildActivity(InputWifiActivity::class.java, Intent()
            .putExtra(AppRouter.startTypeKey, AppRouter.typeRegister)).setup().get()
        // the location permission (to read the network's name) is refused: a dialog explains it
        val request = shadowOf(input).lastRequestedPermission
        // Robolectric does not answer permission requests by itself, so the denial is handed to
        // the activity directly.
        input.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The negative button dismisses the explanation, and the input screen stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Earlier starts are dropped, so the final null check sees only what the tap starts.
        app.clearNextStartedActivities()
        // The name field is left blank, so the tap is expected to show a "Wi-Fi name" toast and
        // start nothing.
        input.views<Button>().single().performClick()
        assertEquals("Wi-Fi name", lastToast())
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun wifiGoesIntoTheQrCodeAndTheRobotThatReadsItIsBound() {
        signUp(withRobot = false)
        val polls = TestScheduler()
        // Every computation-scheduler lookup now gets this clock, which stands still until
        // advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler { polls }
        // Location is granted up front, so the refusal dialog from the other test never appears.
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val input = Robolectric.buildActivity(InputWifiActivity::class.java, Intent()
            .putExtra(AppRouter.startTypeKey, AppRouter.typeRegister)
            .putExtra(InputWifiActivity.skuDeviceTypeKey, "luka")).setup().get()
        idle()
        // The first two EditTexts in layout order are the network name and the password.
        val (ssid, password) = input.views<EditText>()
        ssid.setText("home-net")
        password.setText("pw123456")
        input.views<Button>().single().performClick()

        val qr = app.nextStartedActivity
        assertEquals(QrCodeWifiInfoActivity::class.java.name, qr.component!!.className)
        val qrText = qr.getStringExtra(InputWifiActivity.wifiInfoKey)!!
        val json = JsonParser.parseString(qrText).asJsonObject
        // The wifi field joins name and password with a newline: "home-net" and "pw123456" give
        // "home-net\npw123456".
        assertEquals("home-net\npw123456", json["wifi"].asString)
        // encoded_uid holds the user id in Base64; flag 0 is Base64.DEFAULT.
        assertEquals(UserRepository.user!!.userId, String(Base64.decode(json["encoded_uid"].asString, 0)))

        // The QR screen is built from the very intent the input screen sent.
        val screen = Robolectric.buildActivity(QrCodeWifiInfoActivity::class.java, qr).setup().get()
        val animation = screen.views<LukaAnimationView>().single()
        // polled before the robot has read the code: nothing bound yet
        polls.advanceTimeBy(5, TimeUnit.SECONDS)
        // The condition never holds, so this just runs the looper for a full second, giving any
        // poll reply time to land.
        waitFor(1000) { false }
        // Result code 0 is RESULT_CANCELED, meaning the screen has set no result yet.
        assertEquals(0, shadowOf(screen).resultCode)

        // StubServer marks the code as read, which binds a robot to the user id encoded in it.
        StubServer.robotReadsQr(qrText)
        polls.advanceTimeBy(5, TimeUnit.SECONDS)
        // The next poll finds the binding, and the screen answers RESULT_OK.
        waitFor { shadowOf(screen).resultCode == Activity.RESULT_OK }
        assertFalse(UserRepository.hasNoRobots())
        assertEquals(View.VISIBLE, animation.visibility)
        // after a loop of the success animation the new owner goes on to create the child
        // (the animation loads on a background thread)
        repeat(50) {
            // Up to 50 rounds, each sleeping 20 ms and advancing the looper 500 ms: at most 25 s
            // of looper time for the animation loop. peek does not consume the intent, so it can
            // still be read below.
            if (app.peekNextStartedActivity() == null) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            }
        }
        val next = app.nextStartedActivity
        assertEquals("ai.ling.luka.app.unit.babyinfo.BabyInfoActivity", next.component!!.className)
        // The user has no child yet, so the child page opens in first-create mode.
        assertEquals(AppRouter.typeFirstCreate, next.getStringExtra(AppRouter.startTypeKey))
    }
}
