/*
 * Pairs an encoded user id with a token as immutable value fields.
 */
package ai.ling.luka.app.repo.entity.jsbridge

data class JsUserInfo(
    val encodedUserId: String,
    val token: String
)
