/*
 * Lists the text commands carried by general-text frames. SerialFrame maps the first
 * space-separated word of the frame text to one of these.
 */
package ai.ling.lib.skel.serialport

enum class TextCommand {
    READ_SERIAL_NUMBER,
    WRITE_SERIAL_NUMBER,
    READ_VERSION_INFO,
    GET_DEVICE_STATE,
    GET_BATTERY_INFO,
    SET_VOLUME,
    PUSH_WIFI_INFO,
    GET_PROPERTY,
    SET_PROPERTY,
    CLEAR_PROPERTY,
    GET_SYSTEM_PROPERTY,
    SET_SYSTEM_PROPERTY,
    CLEAR_SYSTEM_PROPERTY,
    GET_DEVICE_FEATURE,
    SET_DEVICE_FEATURE,
    GET_MD5,
    CHECK_MD5,
    SHOW_STATUS,
    START_INTENT,
    FACTORY_RESET,

    SCAN_BARCODE,
    WAIT_KEY,
    WAIT_ACCELEROMETER_STATE,
    WAIT_PHOTO_TAKEN,
    WAIT_DISPLAY_CHECK,
    WAIT_RECORD_COMPLETE,
    WAIT_SOUND_PLAYBACK_CONFIRM,
    WAIT_WIFI_CONNECT_COMPLETE,
    WAIT_MICROPHONE_WAKEUP_SUCCEED,
    WAIT_MICROPHONE_DIFFERENCE_CHECK,

    UNKNOWN_COMMAND;

    companion object {
        fun fromString(str: String): TextCommand {
            val value = str.lowercase()
            // Matching ignores case because both sides are lowercased, so "Get_MD5" gives GET_MD5.
            // An empty or unmatched word gives UNKNOWN_COMMAND.
            return TextCommand.values().find { value == it.toString() } ?: UNKNOWN_COMMAND
        }
    }

    /**
     * fromString compares input against this lowercased name.
     */
    override fun toString(): String {
        return name.lowercase()
    }
}
