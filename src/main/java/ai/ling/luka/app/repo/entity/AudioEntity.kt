/*
 * Serializable audio item with a download URL and mutable playback position and total length in
 * milliseconds.
 */
package ai.ling.luka.app.repo.entity

import java.io.Serializable

data class AudioEntity(
    val id: String,
    val download_url: String,
    var curMs: Long = 0L,
    var totalMs: Long = 0L
): Serializable
