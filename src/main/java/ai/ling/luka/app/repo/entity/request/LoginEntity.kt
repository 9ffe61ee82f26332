/*
 * Sign-in request body: the phone number, the password and the region.
 */
package ai.ling.luka.app.repo.entity.request

data class LoginEntity(
    val phone: String,
    val password: String,
    val region: String
)
