/*
 * Serializable wrapper carrying a single content string.
 */
package ai.ling.luka.app.repo.entity.jsbridge

import java.io.Serializable

data class BaseContentEntity(
    val content: String,
) : Serializable
