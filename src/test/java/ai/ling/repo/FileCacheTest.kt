/*
 * Runs FileCache under Robolectric through one instance built on a fresh temporary folder. It
 * checks that strings, bytes and serialized objects read back, what removed or absent keys return,
 * that a second instance on another folder leaves the first one's values alone, and that a stored
 * URL reads back as null.
 */
package ai.ling.repo

import java.io.File
import java.net.URL
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileCacheTest {

    private val cache = FileCache.getInstance(Files.createTempDirectory("cache").toFile(), 1024)

    @Test
    fun storedValuesAreReadBack() {
        cache.putString("token", "令牌 abc")
        cache.putBytes("bytes", byteArrayOf(1, 2, 3))
        cache.putObject("object", arrayListOf("a", 1))
        assertEquals("令牌 abc", cache.getString("token"))
        assertArrayEquals(byteArrayOf(1, 2, 3), cache.getBytes("bytes"))
        assertEquals(arrayListOf("a", 1), cache.getObject<ArrayList<Any>>("object"))
    }

    @Test
    fun missingOrRemovedKeysReadAsTheDefault() {
        cache.putString("gone", "x")
        cache.remove("gone")
        // A removed string reads as the empty string, but getStringOrDefault returns the given
        // default for a key that was never stored.
        assertEquals("", cache.getString("gone"))
        assertEquals("fallback", cache.getStringOrDefault("never", "fallback"))
        assertNull(cache.getBytes("never"))
        assertNull(cache.getObject<ArrayList<Any>>("never"))
    }

    @Test
    fun eachCacheKeepsItsOwnFolder() {
        val other = FileCache.getInstance(Files.createTempDirectory("other").toFile(), 1024)
        cache.putString("key", "first")
        other.putString("key", "second")
        assertEquals("first", cache.getString("key"))
    }

    @Test
    fun onlyTheAppsOwnAndPlainTypesAreReadBack() {
        cache.putObject("url", URL("http://example.com/"))
        // putObject accepts the URL, but getObject returns null for it, while the ArrayList in the
        // first test reads back equal.
        assertNull(cache.getObject<URL>("url"))
    }
}
