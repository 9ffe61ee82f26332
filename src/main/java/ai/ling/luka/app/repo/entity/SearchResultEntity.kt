/*
 * Search hits: the matching albums as a mutable list, and the matching story tracks.
 */
package ai.ling.luka.app.repo.entity

data class SearchResultEntity(
    val albums: MutableList<StoryAlbumEntity>,
    val tracks: List<StoryEntity>
)
