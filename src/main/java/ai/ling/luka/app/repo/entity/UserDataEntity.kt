package ai.ling.luka.app.repo.entity

import java.io.Serializable

/**
 * The users-me data, cached as a Serializable, so every nested entity is Serializable too.
 */
data class UserDataEntity(
    val user: UserEntity,
    val robots: List<DeviceEntity>?,
    val privateChildren: List<ChildEntity>?,
    val protectedChildren: List<ChildEntity>?,
    val netease: NetEaseEntity
) : Serializable
