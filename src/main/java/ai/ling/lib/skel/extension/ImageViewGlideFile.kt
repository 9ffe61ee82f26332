/*
 * Callback that loads an image file into the ImageView given at construction, ignoring the View
 * passed to invoke.
 */
package ai.ling.lib.skel.extension

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.File

class ImageViewGlideFile(private val view: ImageView): (View) -> Unit {
    override fun invoke(view: View) {
        Glide.with(this.view.context)
            .load(File(this.view.imageFilePath()))
            .a()
            .into(this.view)
    }
}
