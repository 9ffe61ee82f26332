/*
 * Stores the token from a login response in ApiClient; used as an Rx map, it emits Unit.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.entity.Token
import ai.ling.luka.app.repo.network.ApiClient
import io.reactivex.functions.Function

object LoginTokenSaver : Function<Token, Unit> {
    override fun apply(t: Token) {
        ApiClient.setToken(t.token)
    }
}
