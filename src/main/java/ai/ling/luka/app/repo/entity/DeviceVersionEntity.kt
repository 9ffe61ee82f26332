package ai.ling.luka.app.repo.entity

import java.io.Serializable

/**
 * Serializable: it is handed to the upgrade screen as an intent extra.
 */
data class DeviceVersionEntity(
    val versionName: String,
    val description: String,
    val isNewPackage: Boolean
) : Serializable
