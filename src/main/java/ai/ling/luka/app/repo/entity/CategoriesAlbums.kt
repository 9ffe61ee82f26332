package ai.ling.luka.app.repo.entity

/**
 * A topic set of the story home page with its first albums.
 */
data class CategoriesAlbums(
    val id: String,
    val name: String,
    val albums: List<StoryAlbumEntity>
)
