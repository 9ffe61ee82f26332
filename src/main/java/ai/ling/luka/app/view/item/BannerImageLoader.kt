/*
 * Adapts Glide to the banner library's image-loader hook: each banner slot's view is set to
 * centre-crop, and the given path is loaded into it with a placeholder picked by an
 * application-wide flag.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class BannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Both branches load the same path into the same view; the flag only chooses the
        // placeholder.
        if (PbrApplication.useMipmapBanner())
            // Glide is bound to the application context rather than the hosting screen's context.
            Glide.with(context?.applicationContext)
                .load(path)
                .placeholder(R.mipmap.banner)
                .into(imageView)
        else
            Glide.with(context?.applicationContext)
                .load(path)
                .placeholder(R.drawable.place_holder_banner)
                .into(imageView)
    }
}
