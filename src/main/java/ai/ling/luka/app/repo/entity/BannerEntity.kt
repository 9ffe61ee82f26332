package ai.ling.luka.app.repo.entity

/**
 * A banner of the book or story home page; target is the app URI a tap opens.
 */
data class BannerEntity(
    val id: String,
    val imageUrl: String,
    val target: String
)
