/*
 * Swaps Glide's default String-to-InputStream loader for CachingUrlLoader's factory. The old
 * registration is removed first so the new one replaces it.
 */
package ai.ling.luka.app.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.module.GlideModule
import java.io.InputStream

class LingGlideModule : GlideModule {
    override fun registerComponents(context: Context, glide: Glide) {
        glide.unregister(String::class.java, InputStream::class.java)
        glide.register(String::class.java, InputStream::class.java, CachingUrlLoader.CachingUrlLoaderFactory())
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }
}
