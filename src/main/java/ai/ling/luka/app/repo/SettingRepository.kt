package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.RobotSettingApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.SettingEntity
import ai.ling.luka.app.repo.entity.SettingEntityWrapper
import ai.ling.luka.app.repo.entity.request.LukaRequest
import ai.ling.luka.app.repo.entity.request.RobotSettingRequestEntity
import io.reactivex.a.b.a_2
import io.reactivex.c.h
import io.reactivex.p

object SettingRepository {
    private var api = ApiClient.createService(RobotSettingApi::class.java)
    /**
     * getSetting never writes this; callers are responsible for filling it.
     */
    var cachedSetting: SettingEntity? = null

    fun getSetting(robotId: String): p<SettingEntity> {
        return api.getRobotSetting(robotId)
            .a(ApiClient.responseTransformer<SettingEntityWrapper>())
            .b(SettingMapper)
            .a(a_2.a())
    }

    fun updateSetting(
        robotId: String,
        robotSettingRequest: RobotSettingRequestEntity
    ): p<List<Empty>> {
        return api.updateRobotSetting(
            robotId,
            ApiClient.wrapRequest(
                LukaRequest(
                    "settings",
                    robotSettingRequest
                )
            )
        )
            .a(ApiClient.responseTransformer<List<Empty>>())
            .a(a_2.a())
    }

    /**
     * Stateless, so one shared instance serves every getSetting call.
     */
    private object SettingMapper : h<SettingEntityWrapper, SettingEntity> {
        override fun apply(input: SettingEntityWrapper): SettingEntity {
            return unwrapSetting(input)
        }

        private fun unwrapSetting(wrapper: SettingEntityWrapper): SettingEntity {
            return wrapper.setting
        }
    }
}
