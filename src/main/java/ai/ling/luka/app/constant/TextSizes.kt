/*
 * Provides four fixed text sizes exposed as getters. contentTextSize returns the same value as
 * mediumTextSize.
 */
package ai.ling.luka.app.constant

/**
 * Common text size
 */
object TextSizes {
private  const val LARGE_TEXT_SIZE = 18f
private  const val MEDIUM_TEXT_SIZE = 16f
private  const val SMALL_TEXT_SIZE = 14f
private const val X_SMALL_TEXT_SIZE = 12f
val largeTextSize get() = LARGE_TEXT_SIZE
val mediumTextSize get() = MEDIUM_TEXT_SIZE
val smallTextSize get() = SMALL_TEXT_SIZE
val xSmallTextSize get() = X_SMALL_TEXT_SIZE
fun contentTextSize() = MEDIUM_TEXT_SIZE
}
