package ai.ling.luka.app.repo.response

/**
 * The languages the robot can speak; locale is what set_locale sends.
 */
data class GetRobotLanguagesResponse(
    val languages: List<Language>,
    val locale: String? = null
) {
    data class Language(
        val locale: String,
        val name: String
    )
}
