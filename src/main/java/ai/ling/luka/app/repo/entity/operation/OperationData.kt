package ai.ling.luka.app.repo.entity.operation

import ai.ling.luka.app.repo.entity.operation.base.OperationWrapper

/**
 * An operation page: its components in page order.
 */
class OperationData {
    var components: ArrayList<OperationWrapper> = arrayListOf()
}
