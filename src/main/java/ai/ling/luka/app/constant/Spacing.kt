/*
 * Provides fixed float sizes for icons, the title bar height and three spacing steps. Each is
 * exposed through a read-only getter over a private constant.
 */
package ai.ling.luka.app.constant

/**
 * 间隔
 */
object Spacing {
    object IconSize {
        private const val ICON_WIDTH = 38.0f
        private const val ICON_HEIGHT = 38.0f

        val iconWidth get() = ICON_WIDTH
        val iconHeight get() = ICON_HEIGHT
    }

    object TitleBar {
        private const val HEIGHT = 56.0f

        val height get() = HEIGHT
    }

    private const val SPACING_LARGE = 30.0f

    private const val SPACING_MEDIUM = 20.0f

    private const val SPACING_SMALL = 10.0f

    val spacingLarge get() = SPACING_LARGE
    val spacingMedium get() = SPACING_MEDIUM
    val spacingSmall get() = SPACING_SMALL
}
