/*
 * Byte-level InputStream readers; at end of stream read() gives -1, which becomes byte -1.
 */
package ai.ling.lib.skel.extension

import java.io.InputStream

fun InputStream.readByte(): Byte = read().toByte()

fun InputStream.readBytes(count: Int): ByteArray {
    val bytes = ByteArray(count)
    for (i in 0 until count) {
        bytes[i] = readByte()
    }
    return bytes
}

fun InputStream.readUntil(condition: (Byte) -> Boolean) {
    var byte = read()
    // The matching byte is consumed too; stops early at end of stream.
    while (byte != -1 && !condition(byte.toByte())) byte = read()
}
