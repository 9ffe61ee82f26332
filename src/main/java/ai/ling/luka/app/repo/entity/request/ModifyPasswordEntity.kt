/*
 * Password change request body: the old and new passwords, plus the region.
 */
package ai.ling.luka.app.repo.entity.request

data class ModifyPasswordEntity(
    val oldPassword: String,
    val newPassword: String,
    val region: String
)
