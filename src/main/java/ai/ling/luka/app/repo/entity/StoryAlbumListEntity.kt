/*
 * Wraps a list of story albums held in the field albums.
 */
package ai.ling.luka.app.repo.entity

data class StoryAlbumListEntity(
    val albums: List<StoryAlbumEntity>
)
