/*
 * Serializable wrapper carrying a single type string.
 */
package ai.ling.luka.app.repo.entity.jsbridge

import java.io.Serializable

data class BaseTypeEntity(
    val type: String,
) : Serializable
