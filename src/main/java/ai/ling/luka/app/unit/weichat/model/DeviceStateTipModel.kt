/*
 * Carries a device state tip text plus its timestamp.
 */
package ai.ling.luka.app.unit.weichat.model

class DeviceStateTipModel(var text: String, timestamp: Long) : BaseModel(timestamp)
