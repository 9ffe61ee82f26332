/*
 * Immutable record pairing a picture uuid with crop point integers and imageMd5.
 */
package ai.ling.luka.app.repo.entity

data class PictureItem(
    val uuid: String,
    val cropPoint: List<Int>,
    val imageMd5: String
)
