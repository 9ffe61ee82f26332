package ai.ling.luka.app.db

import ai.ling.repo.FileCache
import java.security.SecureRandom

/**
 * The 64-byte key of the encrypted Realm files: made at random on first use and kept in the
 * default FileCache, so later runs open the same files.
 */
object EncryptionKeyProvider {
    private const val keyName = "realm_encryption_key"

    fun getKey(): ByteArray {
        val cache = FileCache.getDefault()
        return cache.getBytes(keyName) ?: ByteArray(64).also {
            SecureRandom().nextBytes(it)
            cache.putBytes(keyName, it)
        }
    }
}
