/*
 * Attributes of an article text block: only its content string.
 */
package ai.ling.luka.app.repo.entity.operation.article

import ai.ling.luka.app.repo.entity.operation.base.BaseOperationItem

data class ArticleContentOperationItem(
    val content: String
) : BaseOperationItem()
