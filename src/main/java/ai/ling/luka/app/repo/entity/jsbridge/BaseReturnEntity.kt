/*
 * Serializable pair of an integer result and a content string.
 */
package ai.ling.luka.app.repo.entity.jsbridge

import java.io.Serializable

data class BaseReturnEntity(
    val result: Int,
    val content: String,
) : Serializable
