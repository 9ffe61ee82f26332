/*
 * Lazily resolves the application cache directory once, on first access.
 */
package ai.ling.luka.app.db

import ai.ling.luka.app.PbrApplication

import java.io.File

/**
 * 应用缓存目录，首次访问时获取
 */
object CacheDirProvider {
    val cacheDir: File by lazy { PbrApplication.instance.cacheDir }
}
