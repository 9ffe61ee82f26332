/*
 * These are the Bundle keys and Message.what codes used in Messenger exchanges with the serial
 * port service.
 */
package ai.ling.lib.skel.serialport

object MessageKeys {
    // payload keys
    const val serialPortDataKey = "data_from_serial_port"
    const val clientDataKey = "data_from_client"

    // message ids
    const val msgRegister = 0
    const val msgReply = 1
    const val msgSend = 2
}
