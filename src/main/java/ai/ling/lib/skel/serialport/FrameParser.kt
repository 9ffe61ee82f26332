/*
 * Reads one frame from a stream: it skips bytes up to the start byte, then reads the id, a
 * two-byte length, the command word and the data, and reads one more byte, which it drops. The
 * byte-array overload wraps the array in a stream and closes it after parsing.
 */
package ai.ling.lib.skel.serialport

import ai.ling.lib.skel.extension.bytesToShort
import ai.ling.lib.skel.extension.readByte
import ai.ling.lib.skel.extension.readBytes
import ai.ling.lib.skel.extension.readUntil
import java.io.ByteArrayInputStream
import java.io.InputStream

object FrameParser {
    fun parse(inputStream: InputStream): SerialFrame {
        inputStream.readUntil({ it == SerialFrame.Constants.startByte })
        inputStream.readByte()
        val id = inputStream.readByte()
        // Masking with 0xFFFF reads the length as unsigned, so a field of 0x8000 gives 32768
        // rather than a negative number.
        val length = inputStream.readBytes(2).bytesToShort().toInt() and 0xFFFF
        require(length >= SerialFrame.Constants.lengthOffset) { "Invalid frame length: $length" }
        val word = inputStream.readByte()
        // The length counts the command byte as well, so there are length - 1 data bytes; a length
        // of 5 gives 4 data bytes. The check above keeps this from going negative.
        val data = inputStream.readBytes(length - 1)
        inputStream.readByte()

        return SerialFrame(id, Word.fromByte(word), CommandData(data))
    }

    fun parse(bytes: ByteArray): SerialFrame {
        return ByteArrayInputStream(bytes).use(this::parse)
    }
}
