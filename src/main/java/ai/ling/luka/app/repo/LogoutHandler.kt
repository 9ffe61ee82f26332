/*
 * Used as an Rx map on the logout response: it logs the tracker out, sets UserRepository.userData
 * to null and passes the response on unchanged.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.LukaResponse
import io.reactivex.functions.Function

object LogoutHandler : Function<LukaResponse<List<Empty>>, LukaResponse<List<Empty>>> {
    override fun apply(t: LukaResponse<List<Empty>>): LukaResponse<List<Empty>> {
        AnalysisTracker.logout()
        UserRepository.userData = null
        return t
    }
}
