/*
 * Exception for download task failures, carrying only a message.
 */
package ai.ling.lib.download.task.exception

class DownloadTaskException (errMsg: String) : TaskException(errMsg)
