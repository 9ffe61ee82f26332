package ai.ling.luka.app.ResourceManager

/**
 * Numbers and feature switches the resource plugin holds.
 */
enum class AppNumber {
    FEATURE_PARROT_MODE_ENABLE,
    FEATURE_SKU_NIGHT_MODE_ENABLE,
    FEATURE_SKU_SYSTEM_LANGUAGE_ENABLE
}
