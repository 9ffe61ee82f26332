/*
 * Gives Glide a String-to-InputStream loader that fetches each non-empty string over HTTP through
 * a TimestampStrippedUrl. The factory owns one 500-entry ModelCache that every loader it builds
 * shares.
 */
package ai.ling.luka.app.glide

import android.content.Context
import android.text.TextUtils
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.HttpUrlFetcher
import com.bumptech.glide.load.model.GenericLoaderFactory
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import java.io.InputStream

class CachingUrlLoader(private val modelCache: ModelCache<String, String>? = null) : ModelLoader<String, InputStream> {

    override fun getResourceFetcher(model: String, width: Int, height: Int): DataFetcher<InputStream>? {
        // A null or empty model yields no fetcher.
        return if (!TextUtils.isEmpty(model)) {
            var url: String? = model
            val cache = modelCache
            if (cache != null) {
                // The entry is keyed by the model with zero width and height, and a miss stores
                // the model as its own value, so the URL used equals the model string.
                url = cache.get(model, 0, 0)
                if (url == null) {
                    cache.put(model, 0, 0, model)
                    url = model
                }
            }
            HttpUrlFetcher(TimestampStrippedUrl(url!!))
        } else null
    }

    class CachingUrlLoaderFactory : ModelLoaderFactory<String, InputStream> {
        private val cache = ModelCache<String, String>(500)

        override fun build(context: Context, factories: GenericLoaderFactory): ModelLoader<String, InputStream> {
            return CachingUrlLoader(cache)
        }

        override fun teardown() {

        }
    }
}
