/*
 * Provides the flatMap step that createChild uses to replace the creation result with freshly
 * fetched user data.
 */
package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.UserDataEntity
import io.reactivex.functions.Function
import io.reactivex.Observable

// Reloads the user once the child has been created
object CreateChildResultMapper : Function<List<Empty>, Observable<UserDataEntity>> {
    /**
     * Runs for each creation emission and ignores what it contains.
     */
    override fun apply(list: List<Empty>): Observable<UserDataEntity> {
        return UserRepository.instance.fetchUserData()
    }
}
