/*
 * Web share payload; copy() keeps only targetUrl and resets title, description, cover and link.
 */
package ai.ling.luka.app.share.model

import android.graphics.Bitmap

data class ShareWeb(val targetUrl: String) {
    var title: String = ""
    var description: String = ""
    var cover: Bitmap? = null
    var link: String = ""
}
