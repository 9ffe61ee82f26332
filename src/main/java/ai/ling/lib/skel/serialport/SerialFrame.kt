package ai.ling.lib.skel.serialport

import ai.ling.lib.skel.extension.highByte
import ai.ling.lib.skel.extension.lowByte
import kotlin.experimental.and
import kotlin.experimental.or

class SerialFrame(private val frameId: Byte, val word: Word, val commandData: CommandData) {

    companion object Constants {
        /*
         * Frame format:
         * (start) (version) (id) (length high-byte) (length low-byte) (command) (data 1) (data 2) ... (end)
         */
        val startByte = 0x7e.toByte() // '~'
        val version = 0x1.toByte()
        val flagMask = 0x1F.toByte() // 0b00011111, used for extracting real frame id from frameId
        val ackMask = 0b10000000.toByte() // bit 8, set on the control byte of frames sent back
        val errorMask = 0b01000000.toByte() // bit 7
        val idMask = 0b00100000.toByte() // bit 6

        // Sizes of the fixed frame parts around the command data.
        val fixedLengthA = 1
        val startLength = 1
        val endLength = 1
        val checksumLength = 2
        val lengthOffset = 1 // the command byte, counted in the length field
        val lengthExtra = 1
    }

    private val maskedId = frameId.and(Constants.flagMask)

    private val hasAck = frameId.and(Constants.idMask) == Constants.idMask

    private val hasError = frameId.and(Constants.errorMask) == Constants.errorMask

    val controlByte: Byte
        get() = frameId.or(Constants.ackMask)

    fun isTextCommand(): Boolean {
        return this.word == Word.GENERAL_TEXT_COMMAND
    }

    val text: String
        get() = if (isTextCommand()) commandData.text else ""

    val textCommand: TextCommand
        get() = TextCommand.fromString(text.split(' ').firstOrNull() ?: "")

    val arguments: List<String>
        get() = text.split(' ').drop(1)

    val length: Int
        get() = Constants.fixedLengthA + Constants.startLength + Constants.endLength + Constants.checksumLength + Constants.lengthOffset + commandData.length + Constants.lengthExtra

    fun toBytes(): ByteArray {
        /*
         * Frame format:
         * (start) (version) (id) (length high-byte) (length low-byte) (command) (data 1) (data 2) ... (end)
         */
        return ByteArray(length).also {
            val length = (Constants.lengthOffset + commandData.length).toShort()
            it[0] = Constants.startByte
            it[1] = Constants.version
            it[2] = frameId
            it[3] = length.highByte()
            it[4] = length.lowByte()
            it[5] = word.word
            commandData.bytes.indices.forEach { index ->
                it[6 + index] = commandData.bytes[index]
            }
            it[this@SerialFrame.length - 1] = 0.toByte()
        }
    }

    fun toHexString(): String {
        val format = "%02X"
        return toBytes().map { String.format(format, it) }.joinToString(" ")
    }

    override fun toString(): String {
        return if (isTextCommand()) "$text (${toHexString()})" else toHexString()
    }
}
