package ai.ling.luka.app.repo.entity

import java.io.Serializable

/**
 * The IM account of the user.
 */
data class NetEaseEntity(
    val accid: String,
    val token: String
) : Serializable
