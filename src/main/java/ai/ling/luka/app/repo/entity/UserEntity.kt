/*
 * Holds a user's profile and picks the social account that fits the client's region: snsInfo
 * returns the WeChat entry in mainland China and the Facebook entry elsewhere, and snsId reads and
 * writes that entry's account.
 */
package ai.ling.luka.app.repo.entity

import ai.ling.luka.app.repo.network.ApiClient
import java.io.Serializable
import java.util.Locale

/**
 * 用户实体
 */
data class UserEntity(
    val id: String,
    var nickname: String?,
    var avatar: String?,
    var identity: String?,
    var isEdited: Boolean,
    var userId: String = "",
    var currentCountryCode: String? = Locale.getDefault().country,
    var sns: List<SnsEntity>?,
    var theme: SkinType? = SkinType.BLUE,
) : Serializable {
    var snsInfo: SnsEntity?
        get() {
            // When sns is null or empty, one entry of the region's type is inserted, so the loop
            // below finds it.
            if (sns.isNullOrEmpty()) {
                sns = listOf(
                    SnsEntity(
                        if (!ApiClient.isMainlandChina()) SnsType.facebook else SnsType.wechat
                    )
                )
            }

            sns!!.forEach {
                if (ApiClient.isMainlandChina()) {
                    if (it.type == SnsType.wechat) {
                        return it
                    }
                } else {
                    if (it.type == SnsType.facebook) {
                        return it
                    }
                }
            }

            return null
        }
        set(value) {

        }

    /**
     * Writes change the entry that snsInfo returns inside the sns list; if no entry matches, the
     * write does nothing.
     */
    var snsId: String?
        get() {
            return snsInfo?.account
        }
        set(value) {
            snsInfo?.account = value
        }
}
