package ai.ling.luka.app.ResourceManager

/**
 * Nine-patch images the resource plugin holds; the section names the plugin's table they are looked up in.
 */
enum class Icon9String {
    ;

    companion object {
        fun section(): String = "Icon9String"
    }
}
