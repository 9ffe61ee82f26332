package ai.ling.luka.app.repo.entity.request

/**
 * Used both to register and to reset the password.
 */
data class RegisterEntity(
    val phone: String,
    val password: String,
    val captcha: String,
    val region: String
)
