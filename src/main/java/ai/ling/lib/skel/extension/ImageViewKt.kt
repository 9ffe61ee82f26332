/*
 * Extension for an ImageView's file path; it always throws UnsupportedOperationException.
 */
package ai.ling.lib.skel.extension

import android.widget.ImageView

fun ImageView.imageFilePath(): String {
    throw UnsupportedOperationException("cannot get imageFilePath for ImageView")
}
