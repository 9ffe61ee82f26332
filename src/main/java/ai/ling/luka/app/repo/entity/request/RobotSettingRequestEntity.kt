/*
 * Request body holding night-mode settings, night light brightness, an admin flag and a locale.
 */
package ai.ling.luka.app.repo.entity.request

data class RobotSettingRequestEntity(
    val open_night_mode: Boolean,
    val night_mode_start: String,
    val night_mode_end: String,
    val night_mode_light_brightness: Int,
    val is_admin: Boolean,
    val locale: String
)
