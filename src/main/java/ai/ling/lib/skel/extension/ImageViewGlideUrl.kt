/*
 * Callback that loads a fixed URL into the captured ImageView with Glide; the View passed to
 * invoke is unused.
 */
package ai.ling.lib.skel.extension

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

class ImageViewGlideUrl(private val view: ImageView, private val url: String): (View) -> Unit {
    override fun invoke(view: View) {
        Glide.with(this.view.context)
            .load(url)
            .into(this.view)
    }
}
