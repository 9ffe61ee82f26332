package ai.ling.luka.app.db

import io.realm.ac

/**
 * 将 Kotlin 函数适配为事务失败回调
 */
private class ErrorCallbackAdapter2(private val callback: (Throwable) -> Unit) : ac.a_2.a_3 {
    /**
     * Forwards the error unchanged; anything the lambda throws propagates to the caller.
     */
    override fun a(error: Throwable) = callback(error)
}
