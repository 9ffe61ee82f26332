/*
 * A personal message; is_read is the only mutable field, so it can be changed after parsing.
 */
package ai.ling.luka.app.repo.entity

data class PersonalMessageEntity(
    val id: String,
    val title: String,
    val content: String,
    val createdAt: String,
    var is_read: Boolean
)
