/*
 * Pipeline step that logs into NIM with the user data's netease value, then passes the same data
 * on unchanged.
 */
package ai.ling.luka.app.unit.forgetpassword

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.UserDataEntity

import io.reactivex.functions.Function

internal object NeteaseAccountSaver : Function<UserDataEntity, UserDataEntity> {
  override fun apply(t: UserDataEntity): UserDataEntity {
    UserRepository.instance.loginNim(t.netease)
    return t
  }
}
