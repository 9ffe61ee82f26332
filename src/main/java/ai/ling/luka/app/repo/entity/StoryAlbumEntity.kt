package ai.ling.luka.app.repo.entity

/**
 * Album lists ask only for title and cover_url_large.
 */
data class StoryAlbumEntity(
    val id: String?,
    val title: String?,
    val coverUrlLarge: String?
)
