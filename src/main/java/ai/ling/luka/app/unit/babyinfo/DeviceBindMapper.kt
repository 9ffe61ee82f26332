package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.Empty
import io.reactivex.functions.Function
import io.reactivex.Observable

// Binds the child to the device once the previous step has finished
class DeviceBindMapper(private val childId: String, private val deviceId: String)
    : Function<List<Empty>, Observable<List<Empty>>> {

    /**
     * Ignores the update result. The ids are fixed at construction, so each instance binds one
     * child to one device.
     */
    override fun apply(list: List<Empty>): Observable<List<Empty>> {
        return UserRepository.instance.bindRobot(childId, deviceId)
    }
}
