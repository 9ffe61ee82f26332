/*
 * Audio share payload; equals, hashCode and copy use only audioUrl, dropping title, cover and the
 * other fields.
 */
package ai.ling.luka.app.share.model

import android.graphics.Bitmap

data class ShareAudio(val audioUrl: String) {
    var title: String = ""
    var description: String = ""
    var cover: Bitmap? = null
    var link: String = ""
    var tag: String = ""
}
