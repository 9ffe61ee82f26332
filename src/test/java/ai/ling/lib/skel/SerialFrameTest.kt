/*
 * Checks that SerialFrame.toBytes and FrameParser.parse agree on a text command frame, and that
 * parsing finds the frame after leading bytes. It also checks that a non-text word parses to empty
 * text, that unknown text maps to UNKNOWN_COMMAND, and that a frame without a command byte throws.
 * The last test checks that ServerConfig reads robot.properties from external storage and falls
 * back to its defaults without the file.
 */
package ai.ling.lib.skel

import ai.ling.lib.skel.config.ServerConfig
import ai.ling.lib.skel.serialport.CommandData
import ai.ling.lib.skel.serialport.FrameParser
import ai.ling.lib.skel.serialport.SerialFrame
import ai.ling.lib.skel.serialport.TextCommand
import ai.ling.lib.skel.serialport.Word
import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SerialFrameTest {

    @Test
    fun textCommandFrameIsBuiltAndParsedBack() {
        val bytes = SerialFrame(0x05, Word.GENERAL_TEXT_COMMAND, CommandData("set_volume 5 max".toByteArray())).toBytes()
        // Two extra bytes come before the frame, so the parser must skip ahead to the frame
        // itself.
        val frame = FrameParser.parse(byteArrayOf(0x00, 0x11) + bytes)
        assertEquals(TextCommand.SET_VOLUME, frame.textCommand)
        // The text after the command name is split on spaces into its arguments.
        assertEquals(listOf("5", "max"), frame.arguments)
        assertEquals("7E 01 05 00 11 60", frame.toHexString().substring(0, 17))
        // The expected control byte is the given 0x05 with its top bit set, 0x85.
        assertEquals((0x05 or 0x80).toByte(), frame.controlByte)
    }

    @Test
    fun otherWordsCarryNoTextAndUnknownTextIsAnUnknownCommand() {
        val bytes = SerialFrame(0x01, Word.HEARTBEAT, CommandData(byteArrayOf(1))).toBytes()
        assertEquals("", FrameParser.parse(bytes).text)
        val unknown = SerialFrame(0x01, Word.GENERAL_TEXT_COMMAND, CommandData("dance now".toByteArray()))
        assertEquals(TextCommand.UNKNOWN_COMMAND, unknown.textCommand)
    }

    @Test(expected = IllegalArgumentException::class)
    fun frameWithoutCommandByteIsRefused() {
        FrameParser.parse(byteArrayOf(0x7E, 0x01, 0x01, 0x00, 0x00, 0x00))
    }

    @Test
    fun serverConfigFallsBackToItsDefaultsWithoutRobotPropertiesAndReadsThem() {
        assertEquals("https://api.robot.example", ServerConfig.apiBaseUrl)
        assertEquals("", ServerConfig.deviceIdForTestEnv)
        File(Environment.getExternalStorageDirectory(), "robot.properties").writeText("deviceIdForTestEnv=robot-7")
        // The file is written after the first reads, so this assertion expects ServerConfig to
        // hold no earlier default for deviceIdForTestEnv.
        assertEquals("robot-7", ServerConfig.deviceIdForTestEnv)
    }
}
