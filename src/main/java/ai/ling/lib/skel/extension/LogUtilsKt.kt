/*
 * Logging helpers that write each message to both Logcat and Crashlytics. Tags carry the
 * receiver's class name and hashCode, plus a source location read from the current stack.
 * Java-style overloads take the receiver explicitly, and runDelayed schedules work on the main
 * thread.
 */
package ai.ling.lib.skel.extension

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.crashlytics.android.Crashlytics

// "file:line" of the stack frame at depth 5, or null if the stack is shallower
fun callerLocation() = Thread.currentThread().stackTrace.getOrNull(5)?.let { "${it.fileName}:${it.lineNumber}" }

/**
 * Each call walks the stack again, so a tag costs one stack capture.
 */
fun <T: Any> T.robotTag() = "ROBOT(${callerLocation()}):${javaClass.simpleName}@${hashCode()}"

fun <T: Any> T.tagOf() = "${javaClass.simpleName}@${hashCode()}"

fun <T: Any> T.logVerbose(message: Any?) {
    // Logcat shows "[null]" for a null message, but the Crashlytics line below gets the text
    // "null" through string concatenation.
    Log.v(robotTag(), message?.toString() ?: "[null]")
    Crashlytics.log("V:" + robotTag() + ": " + message?.toString())
}

fun <T: Any> T.logInfo(message: Any?) {
    Log.i(robotTag(), message?.toString() ?: "[null]")
    Crashlytics.log("I:" + robotTag() + ": " + message?.toString())
}

fun <T: Any> T.logDebug(message: Any?) {
    Log.d(robotTag(), message?.toString() ?: "[null]")
    Crashlytics.log("D:" + robotTag() + ": " + message?.toString())
}

fun <T: Any> T.logError(exception: Throwable, message: String? = null) {
    // A null message is printed as the word "null" ahead of the stack trace.
    Log.e(robotTag(), "$message\t${Log.getStackTraceString(exception)}")
    try {
        // If Crashlytics throws, for example before it is set up, the trace is written to Logcat a
        // second time instead.
        Crashlytics.logException(exception)
    } catch (_: Throwable) {
        Log.e(robotTag(), Log.getStackTraceString(exception))
    }
}

/** The form the tree calls as logInfo(this, msg) and logError(this, e). */
@JvmName("logInfoOf")
fun logInfo(receiver: Any, message: Any?) = receiver.logInfo(message)

/**
 * Passes no message, so the default null is used.
 */
@JvmName("logErrorOf")
fun logError(receiver: Any, exception: Throwable) = receiver.logError(exception)

/**
 * f runs on the main thread after the delay; the returned Handler lets the caller remove the
 * pending callback.
 */
fun runDelayed(delayMillis: Long, f: () -> Unit): Handler {
    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed({
        f()
    }, delayMillis)
    return handler
}
