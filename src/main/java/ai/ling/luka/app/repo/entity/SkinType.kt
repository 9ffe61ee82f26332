/*
 * Enumerates two skin choices, BLUE and PINK, carrying no extra data.
 */
package ai.ling.luka.app.repo.entity

enum class SkinType {
    BLUE, PINK
}
