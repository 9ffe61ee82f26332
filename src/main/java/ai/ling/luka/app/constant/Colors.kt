/*
 * Holds palette colors parsed once from hex strings and exposed through getters. withAlpha swaps a
 * color's alpha channel. blend composites color2 over color1 using color2's alpha and returns an
 * opaque result.
 */
package ai.ling.luka.app.constant

import android.graphics.Color

/**
 * 这里 [#] 号后面6位都是颜色的16位代码，前面两位是透明度。是如果填写 ffffffff，就代表纯白色，
 * 填写 00000000 代表完全透明，00000001 代表接近透明的纯白色。
 */
object Colors {

    private val BLACK = parseColor("#000000")
    private val WHITE = parseColor("#FFFFFF")
    private val DARK_BROWN = parseColor("#3F3004")
    private val TEXT_WHITE = parseColor("#FFFFFF")

    // 米白色
    private val CREAM = parseColor("#F2EEE5")


    fun parseColor(color: String): Int {
        return Color.parseColor(color)
    }

    val black get() = BLACK
    val white get() = WHITE
    val darkBrown get() = DARK_BROWN
    val textWhite get() = TEXT_WHITE
    val cream get() = CREAM

    fun withAlpha(color: Int, alpha: Float): Int {
        // Throws IllegalArgumentException for alpha outside 0..1.
        require(alpha >= 0 && alpha <= 1)
        // shl 8 then ushr 8 clears the alpha byte. For example, 0xFF112233 with alpha 0.5 gives
        // 127, so the result is 0x7F112233.
        return ((color shl 8) ushr 8) + ((255 * alpha).toInt() shl 24)
    }

    fun blend(color1: Int, color2: Int): Int {
        // Masking after toLong keeps the alpha byte non-negative, so ratio falls in 0..1.
        val ratio = ((color2.toLong() and 0xFF000000L) shr 24) * 1f / 255
        val inverseRatio: Float = 1 - ratio
        val r = ((color1 and 0xff0000) shr 16) * inverseRatio + ((color2 and 0xff0000) shr 16) * ratio
        val g = ((color1 and 0x00ff00) shr 8) * inverseRatio + ((color2 and 0x00ff00) shr 8) * ratio
        val b = (color1 and 0x0000ff shr 0) * inverseRatio + (color2 and 0x0000ff shr 0) * ratio
        // -0x1000000 is 0xFF000000, full opacity. For example, white under 0x80000000 gives ratio
        // ≈ 0.502, so each channel is 127 and the result is 0xFF7F7F7F.
        return -0x1000000 + (r.toInt() shl 16) + (g.toInt() shl 8) + b.toInt()
    }
}
