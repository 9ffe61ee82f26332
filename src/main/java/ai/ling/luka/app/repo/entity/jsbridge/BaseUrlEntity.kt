/*
 * Serializable wrapper carrying a single URL string.
 */
package ai.ling.luka.app.repo.entity.jsbridge

import java.io.Serializable

data class BaseUrlEntity(
    val url: String
) : Serializable
