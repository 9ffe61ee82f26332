/*
 * Wraps the list of personal messages held in the field messages.
 */
package ai.ling.luka.app.repo.entity

data class PersonalMessageListEntity(
    val messages: List<PersonalMessageEntity>
)
