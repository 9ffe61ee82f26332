/*
 * A Throwable carrying a numeric error code and an optional message.
 */
package ai.ling.luka.app.repo

class ErrorEntity(val errCode: Int, override val message: String = "") : Throwable()
