/*
 * Fetches the languages available for a robot by its id. The reply passes through
 * ApiClient.responseTransformer, and a GetRobotLanguagesResponse is delivered on the Android main
 * thread.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.AppApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.response.GetRobotLanguagesResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

object RobotLanguageRepository {
    private var api = ApiClient.createService(AppApi::class.java)

    fun getRobotLanguages(robotId: String): Observable<GetRobotLanguagesResponse> {
        return api.getRobotLanguages(robotId)
            .compose(ApiClient.responseTransformer<GetRobotLanguagesResponse>())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
