/*
 * Immutable pairing of an image zip MD5 with a list of picture items.
 */
package ai.ling.luka.app.repo.entity

data class BookCaptureContent(
    val imageZipMd5: String,
    val contents: List<PictureItem>
)
