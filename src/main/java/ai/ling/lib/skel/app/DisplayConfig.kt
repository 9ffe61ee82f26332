/*
 * Top-level helpers built on the App singleton; screen size values are read once, when this file's
 * properties are first accessed.
 */
package ai.ling.lib.skel.app

import org.jetbrains.anko.displayMetrics
import kotlin.math.min

val app = App.INSTANCE

// for device resolution
private val screenWidth = app.displayMetrics.widthPixels
private val screenHeight = app.displayMetrics.heightPixels
private val shortestSide = min(screenWidth, screenHeight)

private val buttonPadding = 15

/**
 * Evaluates to 480 + 15 = 495f.
 */
private val subtitleBaseSize = 480 + buttonPadding.toFloat()

fun getString(id: Int): String {
    return app.resources.getString(id)
}
