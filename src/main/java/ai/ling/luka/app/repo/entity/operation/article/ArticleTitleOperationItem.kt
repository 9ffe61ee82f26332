/*
 * Attributes of an article's main title: only its title string.
 */
package ai.ling.luka.app.repo.entity.operation.article

import ai.ling.luka.app.repo.entity.operation.base.BaseOperationItem

data class ArticleTitleOperationItem(
    val title: String
) : BaseOperationItem()
