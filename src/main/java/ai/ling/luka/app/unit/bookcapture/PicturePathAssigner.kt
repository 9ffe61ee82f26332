package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.repo.entity.BookCapturePicture
import android.text.TextUtils
import io.reactivex.functions.Function
import java.io.File
import java.util.UUID

/**
 * Fills in missing file paths on a picture; existing paths are kept and null passes through.
 */
object PicturePathAssigner : Function<BookCapturePicture?, BookCapturePicture?> {
    override fun apply(t: BookCapturePicture?): BookCapturePicture? {
         // Mutates and returns the same instance rather than a copy.
         val picture = t ?: return null
            picture.cropImageUri = if (TextUtils.isEmpty(picture.cropImageUri)){
                // A random UUID name, e.g. <cropDir>/<uuid>.<jpgExt>, keeps new crop files from
                // colliding.
                File(
                    BookCacheFiles.getCropDir(BookCaptureFragment.APP_INSTANCE),
                    UUID.randomUUID().toString() + "." + BookCacheFiles.jpgExt
                ).absolutePath
            } else {
                picture.cropImageUri
            }
            picture.originImageUri = if (TextUtils.isEmpty(picture.originImageUri)){
                File(
                    BookCacheFiles.getBookImagesDir(BookCaptureFragment.APP_INSTANCE),
                    UUID.randomUUID().toString() + "." + BookCacheFiles.jpgExt
                ).absolutePath
            } else {
                picture.originImageUri
            }
            return picture
        }
}
