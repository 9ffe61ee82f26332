/*
 * Wraps one integer result, with data-class value equality and toString.
 */
package ai.ling.luka.app.repo.entity.jsbridge

data class ShareResult(val result: Int)
