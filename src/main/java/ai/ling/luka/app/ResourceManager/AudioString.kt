package ai.ling.luka.app.ResourceManager

/**
 * Sounds the resource plugin holds; the section names the plugin's table they are looked up in.
 */
enum class AudioString {
    ;

    companion object {
        fun section(): String = "AudioString"
    }
}
