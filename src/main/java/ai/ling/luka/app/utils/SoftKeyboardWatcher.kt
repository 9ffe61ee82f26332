/*
 * Detects the soft keyboard opening and closing by comparing the window's visible height on each
 * global layout pass against the height captured on the first pass. State changes go to every
 * entry in the listeners list and then to the single listener set through
 * setSoftKeyboardStateListener. Only the one-argument constructor registers the watcher with the
 * decor view's ViewTreeObserver.
 */
package ai.ling.luka.app.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import java.util.LinkedList

class SoftKeyboardWatcher(activity: Activity, isKeyboardOpen: Boolean) :
    ViewTreeObserver.OnGlobalLayoutListener {

    // ui
    private val rootView: View by lazy {
        activity.window.decorView
    }

    /**
     * Captured on the first layout pass and then kept as the full visible height.
     */
    private var maxVisibleHeight = 0
    private var listener: SoftKeyboardStateListener? = null
    /**
     * Last opened height, which the hidden event reports.
     */
    private var keyboardHeight: Int = 0
    private var keyboardOpen: Boolean = isKeyboardOpen
    private val listeners = LinkedList<SoftKeyboardStateListener>()

    interface SoftKeyboardStateListener {
        fun onKeyboardShown(keyboardHeight: Int)
        fun onKeyboardHidden(keyboardHeight: Int)
    }

    constructor(activity: Activity) : this(activity, false) {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun setSoftKeyboardStateListener(softKeyboardStateListener: SoftKeyboardStateListener) {
        listener = softKeyboardStateListener
    }

    private fun setKeyboardOpen(open: Boolean) {
        keyboardOpen = open
    }

    override fun onGlobalLayout() {
        // 测量软键盘高度
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        if (maxVisibleHeight <= 0)
            maxVisibleHeight = rect.bottom - rect.top

        val keyboardHeight = maxVisibleHeight - (rect.bottom - rect.top)
        // Example: with a maximum of 1800 px and 1000 px visible the height is 800, which passes
        // the 600 threshold; smaller shrinkages are ignored, and closing needs the full height
        // back.
        if (!keyboardOpen && keyboardHeight >= maxVisibleHeight / 3) {
            onKeyboardOpened(keyboardHeight)
        } else if (keyboardOpen && keyboardHeight <= 0) {
            onKeyboardClosed()
        }
    }

    private fun onKeyboardClosed() {
        setKeyboardOpen(false)
        notifyKeyboardHidden()
    }

    private fun notifyKeyboardHidden() {
        listeners.forEach {
            it.onKeyboardHidden(keyboardHeight)
        }
        listener?.onKeyboardHidden(keyboardHeight)
    }

    private fun onKeyboardOpened(keyboardHeight: Int) {
        setKeyboardOpen(true)
        this.keyboardHeight = keyboardHeight
        notifyKeyboardShown(keyboardHeight)
    }

    private fun notifyKeyboardShown(height: Int) {
        listeners.forEach {
            it.onKeyboardShown(height)
        }
        listener?.onKeyboardShown(height)
    }
}
