/*
 * Wraps a Kotlin function as a Realm transaction success callback.
 */
package ai.ling.luka.app.db

import io.realm.Realm

/**
 * 将 Kotlin 函数适配为事务成功回调
 */
private class SuccessCallbackAdapter2(private val callback: () -> Unit) : Realm.Transaction.OnSuccess {
    override fun onSuccess() = callback()
}
