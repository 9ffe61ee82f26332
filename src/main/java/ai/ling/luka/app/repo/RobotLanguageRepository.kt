package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.AppApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.response.GetRobotLanguagesResponse
import io.reactivex.a.b.a_2
import io.reactivex.p

object RobotLanguageRepository {
    private var api = ApiClient.createService(AppApi::class.java)

    /**
     * Not cached; every call asks the API again for this robot.
     */
    fun getRobotLanguages(robotId: String): p<GetRobotLanguagesResponse> {
        return api.getRobotLanguages(robotId)
            .a(ApiClient.responseTransformer<GetRobotLanguagesResponse>())
            .a(a_2.a())
    }
}
