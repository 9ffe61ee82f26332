package ai.ling.luka.app.repo.entity.operation.base

/**
 * A component of an operation page; type is one of BaseOperationItem.TYPE's type strings.
 */
data class OperationWrapper(
    val type: String,
    val item: BaseOperationItem
)
