/*
 * Attributes of an image with a title: the image string and the title text.
 */
package ai.ling.luka.app.repo.entity.operation.media

import ai.ling.luka.app.repo.entity.operation.base.BaseOperationItem

data class ImageTitleOperationItem(
    val image: String,
    val title: String
) : BaseOperationItem()
