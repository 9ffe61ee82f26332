/*
 * Ignores each user-data value; it serves where a subscribe call needs a success consumer.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.entity.UserDataEntity
import io.reactivex.functions.Consumer

object UserDataNoOpConsumer : Consumer<UserDataEntity> {
    override fun accept(t: UserDataEntity) {}
}
