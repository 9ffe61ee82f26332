package ai.ling.lib.download.task.exception

open class TaskException : Exception()
