/*
 * Serializable data class of settings; night_mode_start, night_mode_end and
 * night_mode_light_brightness can be reassigned, while every other field stays fixed after
 * construction.
 */
package ai.ling.luka.app.repo.entity

import java.io.Serializable

data class SettingEntity(
    val id: String,
    val open_duration_manage: Boolean,
    val use_duration: Int,
    val rest_duration: Int,
    val open_night_mode: Boolean,
    var night_mode_start: String,
    var night_mode_end: String,
    var night_mode_light_brightness: Int,
    val is_admin: Boolean,
    val locale: String,
): Serializable
