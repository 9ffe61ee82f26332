package ai.ling.luka.app

import android.app.Activity
import android.app.DialogFragment
import android.app.Fragment
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Drives the app's screens as a user does: starts activities the way Android would, finds views by
 * their text, waits for the main thread to settle while requests to the stand-in server run.
 */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [done] holds (requests run on their own threads meanwhile). */
    fun idleUntil(done: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent).setup().get().also { idleUntil() }

    /** The intent of the next activity the app starts. */
    fun nextIntent(): Intent {
        var intent: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Creates the next activity the app starts. */
    @Suppress("UNCHECKED_CAST")
    fun next(): Activity = nextIntent().let { launch(Class.forName(it.component!!.className) as Class<Activity>, it) }

    fun clearStarted() {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    fun <T : Fragment> fragment(activity: Activity): T {
        @Suppress("UNCHECKED_CAST")
        return activity.fragmentManager.fragments.last() as T
    }

    fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** The view showing [text] in the activity's window or in a dialog it shows. */
    fun withText(activity: Activity, text: String): View {
        val roots = listOf(activity.window.decorView) + activity.fragmentManager.fragments
                .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        return roots.reversed().firstNotNullOfOrNull { root -> find(root) { it is TextView && it.isShown && it.text.toString() == text } }
                ?: error("no view with text $text in ${activity.javaClass.simpleName}")
    }

    /** Taps the view showing [text]: the first of it and its parents that takes clicks. */
    fun click(activity: Activity, text: String) {
        var view = withText(activity, text)
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        idleUntil()
    }

    /** The message of the toast last shown (the app shows its own toast view, reusing one toast). */
    fun toastText(): String? =
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.message)?.text?.toString()

    /** Lays out and draws the activity's window, as a frame on screen does (animations step on it). */
    fun draw(activity: Activity): Bitmap {
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    /** Writes a PNG of the activity's window. */
    fun screenshot(activity: Activity, file: File) {
        val bitmap = draw(activity)
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
