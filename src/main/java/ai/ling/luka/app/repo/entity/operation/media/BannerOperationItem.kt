/*
 * Attributes of a banner component: image addresses and link urls, held as two separate string
 * lists.
 */
package ai.ling.luka.app.repo.entity.operation.media

import ai.ling.luka.app.repo.entity.operation.base.BaseOperationItem

data class BannerOperationItem(
    val images: List<String>,
    val urls: List<String>
) : BaseOperationItem()
