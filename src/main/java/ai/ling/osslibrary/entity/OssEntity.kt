/*
 * Immutable record of storage access credentials, expiration, endpoint, bucket and path prefixes;
 * every field defaults to an empty string.
 */
package ai.ling.osslibrary.entity

data class OssEntity(
    val accesskeysecret: String = "",
    val accesskeyid: String = "",
    /**
     * 过期时间
     */
    val expiration: String = "",
    val securitytoken: String = "",
    val endpoint: String = "",
    val bucket: String = "",
    val putPrefix: String = "", /*上传路径前缀*/
    val listPrefix: String = ""  /*获取文件列表路径前缀*/
)
