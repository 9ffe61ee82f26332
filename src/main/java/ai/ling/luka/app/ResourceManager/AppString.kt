package ai.ling.luka.app.ResourceManager

/**
 * Plain-text values the resource plugin holds.
 */
enum class AppString {
    SKU_MANUAL_URL,
    SKU_MANUAL_VOICE_URL,
    PARROT_MODE_COMPLAIN_CATEGORY_ID
}
