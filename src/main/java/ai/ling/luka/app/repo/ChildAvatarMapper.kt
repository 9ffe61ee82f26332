/*
 * Maps a child entity to its avatar string, for use as an Rx map step.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.entity.ChildEntity
import io.reactivex.functions.Function

object ChildAvatarMapper : Function<ChildEntity, String> {
    override fun apply(t: ChildEntity): String {
        return t.avatar
    }
}
