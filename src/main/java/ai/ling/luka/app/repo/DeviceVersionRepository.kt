/*
 * Fetches a device's version from the server, unwraps it and hands it to subscribers on the
 * Android main thread. The reply passes through ApiClient.responseTransformer, and then
 * DeviceVersionMapper takes the version out of its wrapper.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.DeviceApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.DeviceVersionEntity
import ai.ling.luka.app.repo.entity.DeviceVersionEntityWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.Observable

object DeviceVersionRepository {
    /**
     * Returns the object itself, so DeviceVersionRepository.instance and DeviceVersionRepository
     * name the same singleton.
     */
    val instance get() = this
    private var api = ApiClient.createService(DeviceApi::class.java)

    fun getDeviceVersion(deviceId: String): Observable<DeviceVersionEntity> {
        // The map step runs before observeOn, so unwrapping happens on the upstream thread and
        // only the final value is delivered on the main thread.
        return api.getDeviceVersion(deviceId)
            .compose(ApiClient.responseTransformer<DeviceVersionEntityWrapper>())
            .map(DeviceVersionMapper)
            .observeOn(AndroidSchedulers.mainThread())
    }

    private object DeviceVersionMapper : Function<DeviceVersionEntityWrapper, DeviceVersionEntity> {
        override fun apply(input: DeviceVersionEntityWrapper): DeviceVersionEntity {
            return unwrapVersion(input)
        }

        private fun unwrapVersion(wrapper: DeviceVersionEntityWrapper): DeviceVersionEntity {
            return wrapper.version
        }
    }
}
