/*
 * Carries a status code and message; only the message has a getter.
 */
package ai.ling.lib.download.model

/**
 * 错误信息
 */
data class ErrorMsg(private var errorCode: Int, private var errorMsg: String) {

    fun getErrorMsg(): String = errorMsg
}
