package ai.ling.luka.app.repo.entity

/**
 * Whether a book (looked up by cover or ISBN) can be captured.
 */
data class SupportBookEntity(
    val canMake: Boolean
)
