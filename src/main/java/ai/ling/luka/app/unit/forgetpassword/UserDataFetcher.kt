/*
 * Pipeline step that ignores the Unit it receives and returns UserRepository's user-data
 * observable, so flatMap can follow it.
 */
package ai.ling.luka.app.unit.forgetpassword

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.UserDataEntity

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object UserDataFetcher : Function<Unit, Observable<UserDataEntity>> {
  override fun apply(t: Unit): Observable<UserDataEntity> {
    return UserRepository.instance.fetchUserData()
  }
}
