package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.entity.UserEntity
import io.reactivex.functions.Function

/**
 * Maps the updated user to its avatar, which is empty when the user has none.
 */
object UserAvatarMapper : Function<UserEntity, String?> {
    override fun apply(t: UserEntity): String? {
        return t.avatar.orEmpty()
    }
}
