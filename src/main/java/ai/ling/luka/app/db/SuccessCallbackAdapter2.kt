package ai.ling.luka.app.db

import io.realm.ac

/**
 * 将 Kotlin 函数适配为事务成功回调
 */
private class SuccessCallbackAdapter2(private val callback: () -> Unit) : ac.a_2.b {
    /**
     * Runs the lambda once per call; anything it throws propagates to the caller.
     */
    override fun a() = callback()
}
