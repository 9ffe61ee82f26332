/*
 * Open base exception for task errors; the message may be null.
 */
package ai.ling.lib.download.task.exception

open class TaskException(message: String? = null) : Exception(message)
