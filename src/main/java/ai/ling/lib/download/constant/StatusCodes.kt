/*
 * Integer status codes for download results; only the downloaded, error and timeout codes are
 * exposed, through read-only top-level properties.
 */
package ai.ling.lib.download.constant

private const val DOWNLOADED_CODE = 0

private const val ERROR_CODE = 1

private const val STATUS_CODE_2 = 2

private const val STATUS_CODE_3 = 3

private const val STATUS_CODE_4 = 4

private const val TIMEOUT_CODE = 5

private const val STATUS_CODE_6 = 6

val downloadedCode: Int
    get() = DOWNLOADED_CODE

val errorCode: Int
    get() = ERROR_CODE

val timeoutCode: Int
    get() = TIMEOUT_CODE
