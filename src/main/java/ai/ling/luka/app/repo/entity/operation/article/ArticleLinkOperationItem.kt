/*
 * Attributes of an article link: the text that is shown and the url it points to.
 */
package ai.ling.luka.app.repo.entity.operation.article

import ai.ling.luka.app.repo.entity.operation.base.BaseOperationItem

data class ArticleLinkOperationItem(
    val text: String,
    val url: String
) : BaseOperationItem()
