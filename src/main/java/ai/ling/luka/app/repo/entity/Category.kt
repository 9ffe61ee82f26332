/*
 * Serializable category record with an id, a name and an optional image URL.
 */
package ai.ling.luka.app.repo.entity

import java.io.Serializable

data class Category(
    var id: String,
    val name: String,
    val imageUrl: String?
) : Serializable
