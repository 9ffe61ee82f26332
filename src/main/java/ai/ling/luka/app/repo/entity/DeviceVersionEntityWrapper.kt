/*
 * Wraps one DeviceVersionEntity, the device's version data, in the field version.
 */
package ai.ling.luka.app.repo.entity

data class DeviceVersionEntityWrapper(
    val version: DeviceVersionEntity
)
