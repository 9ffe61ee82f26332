/*
 * Splits a Short into its big-endian high and low bytes.
 */
package ai.ling.lib.skel.extension

fun Short.highByte(): Byte {
    return (this.toInt() ushr 8 and 0xff).toByte()
}

fun Short.lowByte(): Byte {
    return (this.toInt() and 0xff).toByte()
}
