/*
 * Image share payload with an optional bitmap; equals, hashCode and copy consider only bitmap.
 */
package ai.ling.luka.app.share.model

import android.graphics.Bitmap

data class ShareImage(val bitmap: Bitmap? = null) {
    var title: String = ""
    var description: String = ""
    var cover: Bitmap? = null
    var link: String = ""
    var tag: String = ""
}
