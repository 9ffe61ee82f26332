/*
 * Top-level helpers for string lookup, input length checks, navigation bar height, ARGB to NV21
 * conversion and small formatting tasks. The helpers that take no Context read
 * PbrApplication.getAppContext(). They therefore fail with a NullPointerException if called before
 * the Application's onCreate has run.
 */
package ai.ling.luka.app.extension

import ai.ling.luka.app.PbrApplication
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.graphics.Bitmap
import java.text.DateFormat
import java.util.Date

/**
 * 应用字符串资源, 经 Application 取得, 不依赖调用处的 Context
 */
fun str(resId: Int): String = PbrApplication.getAppContext().getString(resId)

fun Context.str(resId: Int): String = getString(resId)

/**
 * Ignores the fragment and uses the Application, so it also works while the fragment is detached.
 */
fun Fragment.str(resId: Int): String = ai.ling.luka.app.extension.str(resId)

fun getAppString(resId: Int): String = str(resId)

fun getStringFromContext(resId: Int): String = str(resId)

fun Context.getStringFromContext(resId: Int): String = getString(resId)

@JvmName("getStringFromContextOf")
fun getStringFromContext(context: Context?, resId: Int): String = (context ?: PbrApplication.getAppContext()).getString(resId)

private const val NICKNAME_MAX_LENGTH = 20
private const val PASSWORD_MIN_LENGTH = 6
private const val PASSWORD_MAX_LENGTH = 20

/**
 * Whitespace-only names fail, and the limit counts UTF-16 chars: 20 passes, 21 fails.
 */
fun CharSequence.isValidNickname(): Boolean = isNotBlank() && length <= NICKNAME_MAX_LENGTH

/**
 * 手机号只含数字, 6 到 20 位 (与输入框的 maxCharacterLength 一致)
 */
fun String.isValidPhoneNumber(context: Context?): Boolean = length in 6..20 && all { it.isDigit() }

/**
 * Both ends are inclusive: lengths 6 and 20 pass, 5 and 21 fail.
 */
fun String.isValidPasswordLength(): Boolean = length in PASSWORD_MIN_LENGTH..PASSWORD_MAX_LENGTH

/**
 * 系统导航栏高度, 没有该尺寸时为 0
 */
fun getNavigationBarHeight(activity: Activity): Int {
    val resources = activity.resources
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the system has no such dimension.
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * ARGB 位图转为 NV21 (YUV420sp): 先是 width*height 个 Y, 然后每 2x2 像素一对 V、U
 */
fun bitmapToYuv420sp(bitmap: Bitmap): ByteArray {
    val width = bitmap.width
    val height = bitmap.height
    val argb = IntArray(width * height)
    bitmap.getPixels(argb, 0, width, 0, 0, width, height)
    // Odd sides round up for chroma: a 5x3 bitmap needs 15 Y bytes plus 2*3*2 = 12 VU bytes.
    val yuv = ByteArray(width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2))
    var uvIndex = width * height
    for (j in 0 until height) {
        for (i in 0 until width) {
            val c = argb[j * width + i]
            val r = (c shr 16) and 0xff
            val g = (c shr 8) and 0xff
            val b = c and 0xff
            // Integer studio-range formula: white gives ((220*255+128)>>8)+16 = 235, and black
            // gives 16.
            val y = ((66 * r + 129 * g + 25 * b + 128) shr 8) + 16
            yuv[j * width + i] = y.coerceIn(0, 255).toByte()
            // Chroma is taken from the top-left pixel of each 2x2 block, not averaged. V is
            // written before U, the order NV21 uses.
            if (j % 2 == 0 && i % 2 == 0) {
                val u = ((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128
                val v = ((112 * r - 94 * g - 18 * b + 128) shr 8) + 128
                yuv[uvIndex++] = v.coerceIn(0, 255).toByte()
                yuv[uvIndex++] = u.coerceIn(0, 255).toByte()
            }
        }
    }
    return yuv
}

/**
 * 正式环境 (非测试服务器) 时为 true
 */
fun isRelease2(): Boolean = !PbrApplication.isTestEnv()

fun <T> List<T>?.getFirstOrNull(): T? = this?.firstOrNull()

/**
 * 按毫秒格式化时长, 例如 "mm:ss" 格式下 60000 为 "01:00"
 */
fun DateFormat.formatDuration(millis: Int): String = format(Date(millis.toLong()))
