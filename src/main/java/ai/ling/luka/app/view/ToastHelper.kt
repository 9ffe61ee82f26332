/*
 * Shows toasts with a custom layout and the app typeface from any thread, reusing one Toast and
 * one inflated view across calls. init stores a weak reference to the application context; show
 * falls back to the application instance if init was never called. Calls made off the main thread
 * are posted to the main looper before the toast is built or shown.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.extension.tf as typeface
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import java.lang.ref.WeakReference

object ToastHelper {

    /**
     * Created on first show and kept, so a new message replaces the one on screen instead of
     * stacking.
     */
    private var toast: Toast? = null

    private var toastView: View? = null

    private var messageView: TextView? = null

    /**
     * Weak so that this singleton does not hold the context alive.
     */
    private var appContext: WeakReference<Context>? = null

    /**
     * Only the first call takes effect; later contexts are ignored.
     */
    fun init(context: Context) {
        if (appContext == null) {
            appContext = WeakReference(context.applicationContext)
        }
    }

    // Short = 0, Long = 1
    fun show(text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        // Without an init call the application's context is used; null or empty text does nothing.
        if (appContext == null) init(PbrApplication.instance ?: return)
        val context = appContext!!
        val applicationContext = context.get()
        if (TextUtils.isEmpty(text)) return
        if (isMainThread()) {
            showToast(text, applicationContext!!, duration)
        } else {
            // Toast work has to run on a looper thread, so it is moved to the main one.
            Handler(applicationContext?.mainLooper).post { showToast(text, applicationContext!!, duration) }
        }

    }

    private fun showToast(text: CharSequence?, context: Context, duration: Int) {
        // Inflated once; later calls only change the text.
        if (toastView == null) {
            val view = LayoutInflater.from(appContext!!.get()).inflate(R.layout.luka_toast_layout, null)
            messageView = view.findViewById(R.id.message)
            messageView?.typeface = typeface
            toastView = view
        }
        messageView?.text = text
        // A single Toast is reused, so each show sets its duration.
        if (toast == null) toast = Toast.makeText(context, text, duration)
        toast!!.duration = duration
        toastView?.let {
            // The custom view replaces the default layout made by makeText.
            toast!!.setView(it)
        }
        toast!!.show()
    }

    private fun isMainThread(): Boolean {
        return Thread.currentThread() === Looper.getMainLooper().thread
    }

    fun hide(text: CharSequence?){
    }

}
