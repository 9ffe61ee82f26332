/*
 * Immutable holder for one bound member's ids, nickname, avatar, identity and country code.
 */
package ai.ling.luka.app.repo.entity

data class BindedMemberEntity(
        val userId: String,
        val accid: String,
        val nickname: String,
        val avatar: String,
        val identity: String,
        val current_country_code: String
)
