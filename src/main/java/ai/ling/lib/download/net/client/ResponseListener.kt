package ai.ling.lib.download.net.client

import ai.ling.lib.download.model.ErrorMsg

/**
 * T is the success payload; failures always arrive as ErrorMsg.
 */
interface ResponseListener<in T> {

    /**
     * 网络请求成功的回调
     *
     * @param t 请求结果
     */
    fun onSuccess(t: T)

    /**
     * 网络请求失败的回调
     *
     * @param errorMsg 错误信息
     */
    fun onFailure(errorMsg: ErrorMsg)
}
