/*
 * Groups channel name strings with optional ShareInfo details, which may be null.
 */
package ai.ling.luka.app.repo.entity.jsbridge

data class ShareDataFromH5(
    val shareChannels: List<String>,
    val shareInfo: ShareInfo?
)
