/*
 * Immutable value holding a wifi string, an encodedUid and an integer v.
 */
package ai.ling.luka.app.repo.entity

data class QrEntity(
    val wifi: String,
    val encodedUid: String,
    val v: Int
)
