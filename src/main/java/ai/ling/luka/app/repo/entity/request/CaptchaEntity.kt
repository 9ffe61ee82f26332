package ai.ling.luka.app.repo.entity.request

/**
 * type 1 asks for a captcha to register, 2 to reset the password.
 */
data class CaptchaEntity(
    val phone: String,
    val type: Int,
    val region: String
)
