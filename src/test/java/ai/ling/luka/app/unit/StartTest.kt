/*
 * Robolectric tests for how the splash screen routes the user, and for the start screen's country
 * list and buttons. Each test begins signed out with started intents cleared and ends signed out.
 * splashRoute launches the splash, presses skip and returns the class name of the activity started
 * next. The token test builds the account step by step and checks that each step moves the
 * splash's route on by one screen.
 */
package ai.ling.luka.app.unit

import ai.ling.luka.app.Accounts
import ai.ling.luka.app.R
import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.click
import ai.ling.luka.app.Screens.launch
import ai.ling.luka.app.Screens.nextIntent
import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.babyinfo.BabyInfoActivity
import ai.ling.luka.app.unit.confignetwork.ChooseSkuModelActivity
import ai.ling.luka.app.unit.login.LoginActivity
import ai.ling.luka.app.unit.login.StartActivity
import ai.ling.luka.app.unit.main.MainActivity
import ai.ling.luka.app.unit.main.SplashActivity
import ai.ling.luka.app.unit.register.RegisterActivity
import ai.ling.luka.app.unit.userinfo.UserInfoActivity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher and its routes, the start screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun signedOut() {
        // A cleared user means no token, which is the case the first test checks.
        UserRepository.clearUserData()
        Screens.clearStarted()
    }

    /** The splash as launched; the video does not end under the host, so the user skips it. */
    private fun splashRoute(): String {
        val splash = launch(SplashActivity::class.java)
        click(splash, splash.getString(R.string.splash_button_skip))
        return nextIntent().component!!.className
    }

    /** Signed out again, so the next test's application does not start the IM session. */
    @After
    fun signOut() = UserRepository.clearUserData()

    @Test
    fun withoutTokenTheSplashOpensTheStartScreen() {
        assertEquals(StartActivity::class.java.name, splashRoute())
    }

    @Test
    fun withTokenTheSplashRoutesByTheAccount() {
        // Each Accounts call completes one more setup step, and the splash routes to the first
        // step still missing: profile, then robot model, then child info, then the main screen.
        Accounts.register()
        assertEquals(UserInfoActivity::class.java.name, splashRoute())
        Accounts.editProfile()
        assertEquals(ChooseSkuModelActivity::class.java.name, splashRoute())
        val robot = Accounts.bindRobot()
        assertEquals(BabyInfoActivity::class.java.name, splashRoute())
        Accounts.addChild(robot)
        assertEquals(MainActivity::class.java.name, splashRoute())
    }

    @Test
    fun replayedSplashOnlyCloses() {
        // With flagExtraKey set to true, the splash is a replay: skipping only closes it and
        // starts nothing.
        val splash = launch(SplashActivity::class.java, Intent(Screens.app, SplashActivity::class.java)
                .putExtra(SplashActivity.flagExtraKey, true))
        click(splash, splash.getString(R.string.splash_button_skip))
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(Screens.app).nextStartedActivity)
    }

    @Test
    fun startScreenKeepsTheServersCountriesAndOpensLoginAndRegister() {
        // Resetting to the default entity lets the wait below notice when the server's list
        // replaces it.
        CountryRepository.countryList = CountryRepository.defaultCountryListEntity
        val start = launch(StartActivity::class.java)
        // The comparison is by identity (!==), so any newly assigned list ends the wait, even one
        // equal in content.
        Screens.idleUntil { CountryRepository.countryList !== CountryRepository.defaultCountryListEntity }
        // The server's list holds six countries.
        assertEquals(6, CountryRepository.countryList.country_list.size)
        click(start, start.getString(R.string.login_button_login))
        assertEquals(LoginActivity::class.java.name, nextIntent().component!!.className)
        click(start, start.getString(R.string.register_title_register))
        assertEquals(RegisterActivity::class.java.name, nextIntent().component!!.className)
    }
}
