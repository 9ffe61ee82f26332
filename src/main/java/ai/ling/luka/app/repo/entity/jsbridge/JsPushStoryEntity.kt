/*
 * Carries a story's url, id and name; it is not a data class, so equals compares identity.
 */
package ai.ling.luka.app.repo.entity.jsbridge

class JsPushStoryEntity(
    val url: String,
    val id: String,
    val name: String
)
