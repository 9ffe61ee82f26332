package ai.ling.luka.app.ResourceManager

/**
 * Videos the resource plugin holds; the section names the plugin's table they are looked up in.
 */
enum class VideoString {
    LAUNCH,
    MACHI_LAUNCH,
    EVENT;

    companion object {
        fun section(): String = "VideoString"
    }
}
