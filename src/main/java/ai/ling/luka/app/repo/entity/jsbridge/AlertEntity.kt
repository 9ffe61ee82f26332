/*
 * Serializable holder for an alert's message text and button label.
 */
package ai.ling.luka.app.repo.entity.jsbridge

import java.io.Serializable

data class AlertEntity(
    val content: String,
    val btnText: String,
) : Serializable
