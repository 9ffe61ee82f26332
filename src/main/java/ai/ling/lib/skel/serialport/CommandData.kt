/*
 * Holds a frame's raw payload bytes, with their count and their text in the platform default
 * charset.
 */
package ai.ling.lib.skel.serialport

class CommandData(val bytes: ByteArray) {
    val length: Int
        get() = bytes.size

    val text: String
        get() = String(this.bytes)
}
