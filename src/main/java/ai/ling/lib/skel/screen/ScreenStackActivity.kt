/*
 * Hosts screen fragments in one container and keeps them in step with ScreenStack. Pushing a
 * screen hides the current top, and popping a screen shows whatever is on top afterwards. Key
 * events go first to the top screen. If it does not consume them, the activity tracks held keys to
 * spot two or more keys held together. It then consumes those events and calls onMultipleLongPress
 * once for each hold. Stack changes reach it through EventBus and are logged.
 */
package ai.ling.lib.skel.screen

import android.app.Activity
import android.app.FragmentTransaction
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import ai.ling.lib.skel.app.app
import ai.ling.lib.skel.app.EventPoster
import ai.ling.lib.skel.extension.logInfo
import ai.ling.lib.skel.extension.logVerbose
import ai.ling.lib.skel.extension.tagOf
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ScreenStackActivity : Activity() {

    private var eventHandler: (EventPoster) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logInfo("onCreate")
        // Registered here and unregistered in onDestroy, so onEvent only receives events between
        // those two calls.
        EventBus.getDefault().register(this)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // The container gets a generated id so that pushScreen and popScreen can target it.
        setContentView(FrameLayout(this).apply { id = containerId })

        val m = app.resources.displayMetrics
        m.logInfo("DisplayMetrics: ${m.widthPixels}x${m.heightPixels}px ${m.widthPixels / m.density}x${m.heightPixels / m.density}dp ${m.densityDpi}DPI(@${m.density}x)")

        // Empties the shared stack so that it starts out matching this activity's new, empty
        // container.
        ScreenStack.clear()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        logInfo("$this#onSaveInstanceState called.")
    }

    override fun onStart() {
        super.onStart()
        logInfo("onStart")
    }

    override fun onResume() {
        super.onResume()
        logInfo("onResume")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        logInfo("onNewIntent $intent")
    }

    override fun onStop() {
        super.onStop()
        logInfo("onStop")
    }

    override fun onPause() {
        super.onPause()
        logInfo("onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        logInfo("onDestroy")
        EventBus.getDefault().unregister(this)
    }

    /**
     * This is set when the object is constructed, so it is ready before onCreate uses it even
     * though it is declared later.
     */
    private val containerId = View.generateViewId()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPoster) {
        if (event is ScreenStackChangedEvent) {
            logInfo("ScreenStack: \n------\n${ScreenStack.getScreens().map { it.tagOf() }.joinToString("\n")}\n-----")
        }
        // Every event, not only stack changes, is passed to eventHandler, which does nothing by
        // default.
        eventHandler(event)
    }

    open fun pushScreen(screen: BaseScreen) {
        // The screen underneath is hidden, not removed, so popScreen can show it again.
        val fragmentTransaction = fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(containerId, screen)
        // The top screen is read before addScreen, so the screen that gets hidden is the previous
        // top and not the new one.
        ScreenStack.getTopScreen()?.let { fragmentTransaction.hide(it) }
        fragmentTransaction.commit()
        ScreenStack.addScreen(screen)
    }

    open fun popTopScreen() {
        ScreenStack.getTopScreen()?.let { popScreen(it) }
    }

    open fun popScreen(screen: BaseScreen) {
        // The screen is removed from the stack first so that getTopScreen returns the screen
        // beneath it. Popping B from [A, B] shows A, and popping the only screen shows nothing.
        ScreenStack.removeScreen(screen)
        val topScreen = ScreenStack.getTopScreen()

        val fragmentTransaction = fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(screen)
        if (topScreen != null) {
            fragmentTransaction.show(topScreen)
        }
        fragmentTransaction.commit()
    }

    override fun onBackPressed() {
        // When only one screen is left, back goes to the default behaviour instead of emptying the
        // container.
        if (ScreenStack.getSize() > 1) {
            popTopScreen()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Maps each key code to the time of its first ACTION_DOWN in the current press. Entries are
     * removed on ACTION_UP.
     */
    private val keysPressedInActionDown: MutableMap<Int, Long> by lazy { mutableMapOf<Int, Long>() }
    /**
     * Set when a multiple long press fires, and cleared when the last held key is released.
     */
    private var multiLongPressActive = false
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        logVerbose("dispatchKeyEvent: $event")
        // 优先让top screen支持对所有key event的处理
        ScreenStack.getTopScreen()?.let {
            if (it.dispatchKeyEvent(event)) {
                logVerbose("dispatchKeyEvent, $it -> interrupt $event")
                return true
            }
        }

        // dispatch multiple-long-press event
        when (event.action) {
            KeyEvent.ACTION_DOWN -> {
                // Volume keys, F and G are not tracked for combinations and go straight to default
                // dispatch.
                if (event.keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                        && event.keyCode != KeyEvent.KEYCODE_VOLUME_UP
                        && event.keyCode != KeyEvent.KEYCODE_F
                        && event.keyCode != KeyEvent.KEYCODE_G) {
                    // getOrPut keeps the first down time, so repeated down events from a held key
                    // do not reset it.
                    keysPressedInActionDown.getOrPut(event.keyCode) { System.currentTimeMillis() }
                    // 连续按键间隔毫秒数
                    val delta = 50
                    // The press fires only when every tracked key has been down for at least 50
                    // ms. Example: A goes down at 0 and B at 30. That event is consumed because B
                    // was just recorded. A repeat down at 600 finds both keys old enough and
                    // fires.
                    if (keysPressedInActionDown.size > 1) {
                        var multipleLongPress = true
                        for ((_, v) in keysPressedInActionDown) {
                            if (System.currentTimeMillis() - v < delta) {
                                multipleLongPress = false
                            }
                        }
                        if (multipleLongPress && !multiLongPressActive) {
                            logVerbose("dispatchKeyEvent, MultipleLongPress -> interrupt $event")
                            return onMultipleLongPress(keysPressedInActionDown.keys)
                        } else {
                            return true // consume all second key event
                        }
                    }
                }
            }
            KeyEvent.ACTION_UP -> {
                if (multiLongPressActive) {
                    // Only the release of the last tracked key ends the active state. Every key-up
                    // in the combination is consumed.
                    if (keysPressedInActionDown.size == 1) {
                        multiLongPressActive = false
                    }
                    keysPressedInActionDown.remove(event.keyCode)
                    logVerbose("dispatchKeyEvent, MultipleLongPress -> interrupt $event")
                    return true // consume each key event while a multiple long press is active
                } else {
                    keysPressedInActionDown.remove(event.keyCode)
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The base version marks the combination as active. An override that skips super leaves the
     * flag false, so each later repeat down fires again.
     */
    open fun onMultipleLongPress(keyCodeSet: Set<Int>): Boolean {
        // keyCodeSet: 连续长按产生的多个key code
        logVerbose("onKey: Activity onMultipleLongPress()")
        multiLongPressActive = true
        return true // consume multiple key
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        logVerbose("onKeyDown: keyCode=$keyCode, event=$event")
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        logVerbose("onKeyLongPress: keyCode=$keyCode, event=$event")
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        logVerbose("onKeyUp: keyCode=$keyCode, event=$event")
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyMultiple(keyCode: Int, count: Int, event: KeyEvent?): Boolean {
        logVerbose("onKeyMultiple: keyCode=$keyCode, count=$count, event=$event")
        return super.onKeyMultiple(keyCode, count, event)
    }

}
