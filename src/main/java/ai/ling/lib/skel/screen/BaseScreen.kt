/*
 * Base Fragment for screens that logs its lifecycle, listens on the default EventBus from onCreate
 * to onDestroy, and passes each EventPoster it receives on the main thread to eventHandler. Its
 * view is an Anko frame that wraps a tagged root frame, and layoutInitializers fill that root
 * frame. onResume, onPause and onHiddenChanged are final and lead into onActive and onInactive, so
 * subclasses override those two instead. Key events given to dispatchKeyEvent go through
 * KeyEvent.dispatch to the onKey* callbacks. A map of pressed key codes lets a consumed down also
 * consume its up, and detects several keys held together.
 */
package ai.ling.lib.skel.screen

import ai.ling.lib.skel.config.ResourceIds
import ai.ling.lib.skel.app.EventPoster
import ai.ling.lib.skel.extension.logDebug
import ai.ling.lib.skel.extension.logInfo
import ai.ling.lib.skel.extension.logVerbose
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.Toast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.UI
import org.jetbrains.anko.frameLayout

/**
 * Screen 基类：打印生命周期日志，注册 EventBus 事件，并处理按键分发。
 */
open class BaseScreen : Fragment(), KeyEvent.Callback {

    /** Screen 的根布局 */
    private var rootLayout: FrameLayout? = null

    /** use screen vars to determine whether handle multiple key up  */
    private var multiKeyHandled: Boolean = false

    /**
     * Run in order by onCreateView, each receiving the inner root frame as its ViewManager;
     * entries must be added before the view is created, because later ones never reach an existing
     * view.
     */
    var layoutInitializers = mutableListOf<(ViewManager) -> Unit>()
        private set

    /**
     * Receives every EventPoster the bus delivers while the screen is registered; the default
     * ignores them.
     */
    var eventHandler: (EventPoster) -> Unit = {}

    var showAsDialog: Boolean by ActiveState(false)

    /**
     * Kept per screen so KeyEvent.dispatch can follow a key across events and report long presses.
     */
    private val keyDispatcherStateLazy = lazy { KeyEvent.DispatcherState() }
    private val keyDispatcherState get() = keyDispatcherStateLazy.value

    /**
     * Maps a key code to -1 when its first down was consumed, or to the millisecond time of its
     * first unconsumed down; the matching up removes the entry.
     */
    private val keysHandledMapLazy = lazy { mutableMapOf<Int, Long>() }
    private val keysHandledInActionDownMap get() = keysHandledMapLazy.value

    fun showToast(readableMessage: String) {
        Toast.makeText(activity, readableMessage, Toast.LENGTH_SHORT).show()
    }

    open fun showLoading() {}

    open fun hideLoading() {}

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        logDebug("setUserVisibleHint $isVisibleToUser")
    }

    /**
     * Hide and show transactions don't pause or resume the fragment, so the hidden flag is mapped
     * onto the same onInactive and onActive hooks.
     */
    final override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        logDebug("onHiddenChanged, hidden=$hidden")
        if (hidden) {
            onInactive()
        } else {
            onActive()
        }
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        logDebug("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check prevents a second registration, which EventBus rejects, if onCreate runs again
        // on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        logDebug("onCreate")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        logDebug("onActivityCreated")
    }

    override fun onStart() {
        super.onStart()
        logDebug("onStart")
    }

    final override fun onResume() {
        super.onResume()
        logDebug("onResume")
        onActive()
    }

    open fun onActive() {
        logDebug("onActive")
    }

    open fun onInactive() {
        logDebug("onInactive")
    }

    final override fun onPause() {
        super.onPause()
        logDebug("onPause")
        onInactive()
    }

    override fun onStop() {
        super.onStop()
        logDebug("onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logDebug("onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        logDebug("onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        logDebug("onDetach")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return UI {
            frameLayout {
                keepScreenOn = this@BaseScreen.keepScreenOn
                // The screen object is stored on the root frame under screenTagKey, so it can be
                // found from the view tree.
                rootLayout = frameLayout {
                    contentDescription = "RootLayout"
                    // 使用指定的 TAG 存储当前 Screen 对象
                    setTag(ResourceIds.screenTagKey, this@BaseScreen)
                    layoutInitializers.forEach { it(this) }
                }
            }
        }.view
    }

    /**
     * 将收到的事件交给 eventHandler 处理
     *
     * @param event 监测到的事件
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventPoster) {
        logInfo("received event: $event")
        eventHandler(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK reaches onActivityResultOk; a cancellation is logged and any other result
        // code is dropped.
        if (resultCode == Activity.RESULT_OK) {
            onActivityResultOk(requestCode, data)
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("onActivityResult: canceled")
        }
    }

    open fun onActivityResultOk(requestCode: Int, intent: Intent?) {

    }

    //region keys handler

    open val keepScreenOn: Boolean
        get() = false

    open val canExitOnBack: Boolean
        get() = true

    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        var result = false
        logVerbose("dispatchKeyEvent: $event")

        // Of the default callbacks, only onKeyDown can return true, and only for BACK when
        // canExitOnBack is false.
        result = event.dispatch(this, keyDispatcherState, this)

        // A consumed first down is marked -1 so its up is consumed too; volume keys, F and G are
        // never recorded. Example: BACK with canExitOnBack false gives a down that returns true
        // and stores -1, and then an up that returns true.
        if (result && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {

            if (result && event.keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                    && event.keyCode != KeyEvent.KEYCODE_VOLUME_UP
                    && event.keyCode != KeyEvent.KEYCODE_F
                    && event.keyCode != KeyEvent.KEYCODE_G) {
                keysHandledInActionDownMap.put(event.keyCode, (-1).toLong())
            }
        }
        else if (event.action == KeyEvent.ACTION_UP) { // key up

            // Note: for action up, we still need to remove map items.

            // whether handled in DOWN
            val handledInDown = keysHandledInActionDownMap[event.keyCode] == (-1).toLong()

            // 多键长按已处理时，抬起事件返回 false
            var wouldDispatchKeyEventForActionUp = handledInDown

            // After a multi-key press, every up returns false. The flag clears on the up that
            // arrives while only one key is left in the map.
            if (multiKeyHandled) {
                wouldDispatchKeyEventForActionUp = false
                logInfo("onKey keysHandledInActionDownMap:" + keysHandledInActionDownMap.size)
                if (keysHandledInActionDownMap.size == 1) {
                    multiKeyHandled = false
                }
            }
            result = wouldDispatchKeyEventForActionUp

            keysHandledInActionDownMap.remove(event.keyCode)
        } else if (event.action == KeyEvent.ACTION_DOWN
                && event.keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && event.keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && event.keyCode != KeyEvent.KEYCODE_F
                && event.keyCode != KeyEvent.KEYCODE_G) { // ACTION_DOWN

            // note: might be long press
            if (keysHandledInActionDownMap.get(event.keyCode) == null) {
                // Only the first unconsumed down stores a time, so repeats of a held key keep its
                // original press time.
                keysHandledInActionDownMap.put(event.keyCode, System.currentTimeMillis())
            }

            // With two or more keys held, a combined press is reported only once every stored time
            // is at least 50 ms old; -1 marks always pass. Example: A at 0 and B at 10 give a
            // consumed down at 10; B's repeat at 60 calls onMultipleLongPress2.
            if (keysHandledInActionDownMap.size > 1) {

                // handle multiple keys
                // check if multiple key events are triggered in a relatively short interval
                var multiKeysOnce = true
                val interval = 50
                for ((_, value) in keysHandledInActionDownMap) {
                    if (System.currentTimeMillis() - value < interval) {
                        multiKeysOnce = false
                    }
                }
                if (multiKeysOnce) {
                    result = onMultipleLongPress2(keysHandledInActionDownMap.keys)
                } else {
                    result = true
                }
            }
        }

        return result
    }

    /**
     * Runs on each qualifying repeat while the keys stay held. The default only sets
     * multiKeyHandled and leaves the event unconsumed.
     */
    open fun onMultipleLongPress2(keyCodeSet: Set<Int>): Boolean {
        logVerbose("onKey: Screen onMultipleLongPress()")
        multiKeyHandled = true
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        logVerbose("onKeyDown: keyCode=$keyCode, event=$event")

        var result = false

        return when (keyCode) {
            // BACK is consumed when the screen may not exit, so the host doesn't handle it.
            KeyEvent.KEYCODE_BACK -> !canExitOnBack
            else -> result
        }
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        logVerbose("onKeyLongPress: keyCode=$keyCode, event=$event")
        return false
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        logVerbose("onKeyUp: keyCode=$keyCode, event=$event")
        return false
    }

    override fun onKeyMultiple(keyCode: Int, count: Int, event: KeyEvent?): Boolean {
        logVerbose("onKeyMultiple: keyCode=$keyCode, count=$count, event=$event")
        return false
    }

    //endregion
}
