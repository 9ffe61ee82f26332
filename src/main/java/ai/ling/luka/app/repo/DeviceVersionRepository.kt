package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.DeviceApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.DeviceVersionEntity
import ai.ling.luka.app.repo.entity.DeviceVersionEntityWrapper
import io.reactivex.a.b.a_2
import io.reactivex.c.h
import io.reactivex.p

object DeviceVersionRepository {
    private var api = ApiClient.createService(DeviceApi::class.java)

    fun getDeviceVersion(deviceId: String): p<DeviceVersionEntity> {
        return api.getDeviceVersion(deviceId)
            .a(ApiClient.responseTransformer<DeviceVersionEntityWrapper>())
            .b(DeviceVersionMapper)
            .a(a_2.a())
    }

    /**
     * Stateless mapper shared by every call; it returns wrapper.version as is.
     */
    private object DeviceVersionMapper : h<DeviceVersionEntityWrapper, DeviceVersionEntity> {
        override fun apply(input: DeviceVersionEntityWrapper): DeviceVersionEntity {
            return unwrapVersion(input)
        }

        private fun unwrapVersion(wrapper: DeviceVersionEntityWrapper): DeviceVersionEntity {
            return wrapper.version
        }
    }
}
