package ai.ling.luka.app.repo.entity

/**
 * The home speech bubble, read from an asset: a title, a text and the texts of its categories.
 */
data class BubbleEntity(
    val title: String,
    val content: String,
    val categories: MutableList<Category>
) {
    data class Category(
        val content: String
    )
}
