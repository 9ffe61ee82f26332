package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.repo.entity.BookCapturePicture
import android.text.TextUtils
import io.reactivex.functions.Function
import java.io.File

/**
 * Fills in missing file paths on a picture; existing paths are kept.
 */
object PicturePathAssigner : Function<BookCapturePicture, BookCapturePicture> {
    override fun apply(t: BookCapturePicture): BookCapturePicture {
         // Mutates and returns the same instance rather than a copy.
         val picture = t
            picture.cropImageUri = if (TextUtils.isEmpty(picture.cropImageUri)){
                // Named by the picture's random uuid, e.g. <cropDir>/<uuid>.<jpgExt>, as
                // rebuildPictures looks the images up by it.
                File(
                    BookCacheFiles.getCropDir(BookCaptureFragment.getBookUuid()),
                    picture.uuid + "." + BookCacheFiles.jpgExt
                ).absolutePath
            } else {
                picture.cropImageUri
            }
            picture.originImageUri = if (TextUtils.isEmpty(picture.originImageUri)){
                File(
                    BookCacheFiles.getBookImagesDir(BookCaptureFragment.getBookUuid()),
                    picture.uuid + "." + BookCacheFiles.jpgExt
                ).absolutePath
            } else {
                picture.originImageUri
            }
            return picture
        }
}
