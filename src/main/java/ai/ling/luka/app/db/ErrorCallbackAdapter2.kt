/*
 * Wraps a Kotlin function as a Realm transaction error callback, forwarding the thrown error.
 */
package ai.ling.luka.app.db

import io.realm.Realm

/**
 * 将 Kotlin 函数适配为事务失败回调
 */
private class ErrorCallbackAdapter2(private val callback: (Throwable) -> Unit) : Realm.Transaction.OnError {
    override fun onError(error: Throwable) = callback(error)
}
