/*
 * Attributes of a video component: the video url and an optional cover.
 */
package ai.ling.luka.app.repo.entity.operation.media

import ai.ling.luka.app.repo.entity.operation.base.BaseOperationItem

data class VideoOperationItem(
    val url: String,
    val cover: String?
) : BaseOperationItem()
