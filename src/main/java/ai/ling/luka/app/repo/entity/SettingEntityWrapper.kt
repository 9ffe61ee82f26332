/*
 * Wraps one SettingEntity in the field setting.
 */
package ai.ling.luka.app.repo.entity

data class SettingEntityWrapper(
    val setting: SettingEntity
)
