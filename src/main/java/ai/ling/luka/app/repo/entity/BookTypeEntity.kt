package ai.ling.luka.app.repo.entity

/**
 * A book category as shown in the type grid. iconRes 0 lets the view pick the icon by categoryId.
 */
data class BookTypeEntity(
    val iconRes: Int,
    val title: String,
    val categoryId: String,
    val imageUrl: String
)
