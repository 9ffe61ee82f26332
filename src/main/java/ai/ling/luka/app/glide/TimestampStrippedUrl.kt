package ai.ling.luka.app.glide

import android.net.Uri
import com.bumptech.glide.load.model.GlideUrl

internal class TimestampStrippedUrl(private val url: String) : GlideUrl(url) {
    /**
     * Other query parameters are dropped, so "h.com/a.png?timestamp=5&sig=1" and "...&sig=2" share
     * the key "h.com/a.png5".
     */
    override fun getCacheKey(): String {
        return buildCacheKey()
    }

    // Cache key made of host, path and the "timestamp" query parameter only
    private fun buildCacheKey(): String {
        return try {
            val builder = StringBuilder()
            val uri = Uri.parse(url)
            builder.append(uri.host).append("")
            builder.append(uri.path).append("")
            builder.append(uri.getQueryParameter("timestamp") ?: "")
            builder.toString()
        } catch (e: Exception) {
            // If parsing throws, the full URL becomes the key.
            url
        }

    }
}
