package ai.ling.luka.app.repo.entity

/**
 * STS credentials for capture uploads, and the object key prefixes of the cover, content JSON
 * and page images.
 */
data class BookCaptureOssEntity(
    val accesskeysecret: String,
    val accesskeyid: String,
    val expiration: String,
    val securitytoken: String,
    val endpoint: String,
    val bucket: String,
    val recordBookCoverPath: String,
    val recordBookContentJsonPath: String,
    val recordBookImagePath: String
)
