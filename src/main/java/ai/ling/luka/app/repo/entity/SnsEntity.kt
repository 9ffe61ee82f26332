/*
 * Pairs an SnsType, wechat or facebook, with an account string that defaults to null.
 */
package ai.ling.luka.app.repo.entity

import java.io.Serializable

data class SnsEntity(
    val type: SnsType,
    var account: String? = null
) : Serializable

enum class SnsType {
    wechat, facebook
}
