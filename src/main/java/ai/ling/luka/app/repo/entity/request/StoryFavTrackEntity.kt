/*
 * Names one story track by its id, which is the only field sent.
 */
package ai.ling.luka.app.repo.entity.request

data class StoryFavTrackEntity(
    val trackId: String
)
