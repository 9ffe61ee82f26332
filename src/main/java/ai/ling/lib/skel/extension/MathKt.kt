/*
 * Numeric helpers that replace a color's alpha byte and pick uniform random values.
 */
package ai.ling.lib.skel.extension

val NO_OP: Any.() -> Unit = { }

/**
 * Transform value by alpha: [0, 1]
 */
fun Int.withAlpha(alpha: Float): Int {
    require(alpha >= 0 && alpha <= 1)
    // Clears the top byte, then sets it; alpha 0.5 gives 127, so 0xFF112233 becomes 0x7F112233.
    return ((this shl 8) ushr 8) + ((alpha * 255).toInt() shl (24))
}

fun IntRange.size(): Int = last - first + 1

fun IntRange.randomValue(): Int = start + (Math.random() * size()).toInt()

fun <T> List<T>.randomElement(): T {
    if (isEmpty()) throw ArrayIndexOutOfBoundsException("list is empty")
    return this[(0 until size).randomValue()]
}
