/*
 * Holds a dialog's message text and its positive and negative button labels; Serializable allows
 * Java serialization.
 */
package ai.ling.luka.app.repo.entity.jsbridge

import java.io.Serializable

data class DialogEntity(
    val content: String,
    val posBtnText: String,
    val negBtnText: String
) : Serializable
