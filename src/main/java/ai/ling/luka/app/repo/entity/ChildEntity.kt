package ai.ling.luka.app.repo.entity

import java.io.Serializable

/**
 * sex is 1 for a boy and 2 for a girl.
 */
data class ChildEntity(
    val id: String,
    val avatar: String,
    val nickname: String,
    val sex: Int,
    val birthday: String
) : Serializable
