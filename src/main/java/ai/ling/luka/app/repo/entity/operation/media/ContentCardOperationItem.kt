/*
 * Attributes of a content card: a title, its text, an optional image, and the url the card links
 * to.
 */
package ai.ling.luka.app.repo.entity.operation.media

import ai.ling.luka.app.repo.entity.operation.base.BaseOperationItem

data class ContentCardOperationItem(
    val title: String,
    val content: String,
    val image: String?,
    val url: String
) : BaseOperationItem()
