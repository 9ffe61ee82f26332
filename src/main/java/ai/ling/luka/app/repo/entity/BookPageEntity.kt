/*
 * Serializable record of one book page, holding its type, content, download URL and image URL.
 */
package ai.ling.luka.app.repo.entity

import java.io.Serializable

data class BookPageEntity(
    val id: String,
    val pageNumber: Int,
    val pageType: Int,
    val content: String,
    val downloadUrl: String,
    val imageUrl: String
) : Serializable
