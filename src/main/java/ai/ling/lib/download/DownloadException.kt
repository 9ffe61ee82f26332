/*
 * Exception for a single download task, built from a message, a cause, or both.
 */
package ai.ling.lib.download

/**
 * 单个下载任务具体异常
 */
class DownloadException : Exception {
    constructor(errorMsg: String, e: Throwable? = null) : super(errorMsg, e)

    constructor(e: Throwable) : super(e)
}
