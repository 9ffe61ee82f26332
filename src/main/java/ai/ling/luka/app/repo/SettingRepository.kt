/*
 * Reads and writes a robot's settings by robot id and delivers results on the Android main thread.
 * getSetting passes the reply through ApiClient.responseTransformer and then SettingMapper, which
 * takes the setting out of its wrapper. updateSetting wraps the request entity in a LukaRequest of
 * type "settings" before sending it.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.RobotSettingApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.SettingEntity
import ai.ling.luka.app.repo.entity.SettingEntityWrapper
import ai.ling.luka.app.repo.entity.request.LukaRequest
import ai.ling.luka.app.repo.entity.request.RobotSettingRequestEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.Observable

object SettingRepository {
    val instance get() = this
    private var api = ApiClient.createService(RobotSettingApi::class.java)
    /**
     * This field is public and mutable. Neither getSetting nor updateSetting reads or assigns it,
     * so any value it holds is set by callers.
     */
    var cachedSetting: SettingEntity? = null

    fun getSetting(robotId: String): Observable<SettingEntity> {
        // Unwrapping through SettingMapper happens before observeOn, on the upstream thread.
        return api.getRobotSetting(robotId)
            .compose(ApiClient.responseTransformer<SettingEntityWrapper>())
            .map(SettingMapper)
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateSetting(
        robotId: String,
        robotSettingRequest: RobotSettingRequestEntity
    ): Observable<List<Empty>> {
        // Uses the two-argument LukaRequest form with no id, unlike the message and record
        // requests, which pass one.
        return api.updateRobotSetting(
            robotId,
            ApiClient.wrapRequest(
                LukaRequest(
                    "settings",
                    robotSettingRequest
                )
            )
        )
            .compose(ApiClient.responseTransformer<List<Empty>>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private object SettingMapper : Function<SettingEntityWrapper, SettingEntity> {
        override fun apply(input: SettingEntityWrapper): SettingEntity {
            return unwrapSetting(input)
        }

        private fun unwrapSetting(wrapper: SettingEntityWrapper): SettingEntity {
            return wrapper.setting
        }
    }
}
