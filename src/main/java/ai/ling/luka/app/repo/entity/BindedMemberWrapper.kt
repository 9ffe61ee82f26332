/*
 * Wraps a response list named userNeteases, each item a BindedMemberEntity.
 */
package ai.ling.luka.app.repo.entity

data class BindedMemberWrapper(
    val userNeteases: List<BindedMemberEntity>
)
