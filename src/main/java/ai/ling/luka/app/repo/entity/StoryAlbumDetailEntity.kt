/*
 * One story album together with the list of its story tracks.
 */
package ai.ling.luka.app.repo.entity

data class StoryAlbumDetailEntity(
    val album: StoryAlbumEntity,
    val tracks: List<StoryEntity>
)
