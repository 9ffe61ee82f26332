/*
 * Serializable record of a device's identifiers, model and versions; only lukaVersion,
 * systemVersion and deviceType can be reassigned after construction.
 */
package ai.ling.luka.app.repo.entity

import java.io.Serializable

data class DeviceEntity(
    val id: String,
    val udid: String,
    val childId: String,
    val ownerId: String,
    val accid: String,
    val wifiSsid: String,
    val model: String,
    var lukaVersion: String,
    val romVersion: String,
    var systemVersion: String,
    var deviceType:  String
) : Serializable {
}
