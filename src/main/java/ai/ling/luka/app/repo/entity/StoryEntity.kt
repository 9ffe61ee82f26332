package ai.ling.luka.app.repo.entity

/**
 * A story track. playing is not sent by the server; the list marks the track being played.
 */
data class StoryEntity(
    val id: String,
    val title: String,
    val downloadUrl: String,
    val duration: Int
) {
    var playing: Boolean = false
}
