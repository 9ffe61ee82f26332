/*
 * Wraps a list of story tracks held in the field tracks.
 */
package ai.ling.luka.app.repo.entity

data class StoryListEntity(
    val tracks: List<StoryEntity>
)
