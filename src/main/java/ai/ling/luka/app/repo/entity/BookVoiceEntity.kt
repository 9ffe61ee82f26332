/*
 * Describes one book voice; its display name gains a follow suffix when canFollow holds.
 */
package ai.ling.luka.app.repo.entity

import ai.ling.luka.app.R
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.repo.UserRepository

data class BookVoiceEntity(
    val id: String,
    var name: String,
    val tag: String,
    val url: String,
    val ugcId: String,
    val is_follow: Boolean = false
) {
    /**
     * Needs both the device type "lukapro" and is_follow set.
     */
    val canFollow get() = "lukapro" == UserRepository.getDeviceType() && is_follow

    val voiceName get() = if (canFollow) name + getAppString(R.string.book_detail_english_follow) else name
}
