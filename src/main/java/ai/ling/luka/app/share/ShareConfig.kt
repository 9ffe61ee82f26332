/*
 * Stores the WeChat app credentials process-wide and builds the WeChat API client from the app id.
 * createWxApi throws ShareNotConfigException while the id is blank, so setWxAppId must run before
 * any WxShare is constructed.
 */
package ai.ling.luka.app.share

import ai.ling.luka.app.share.exception.ShareNotConfigException
import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object ShareConfig {

    private var wxAppId: String = ""
    private var wxAppSecret: String = ""
    fun setWxAppId(appId: String) {
        if (wxAppId != appId) {
            wxAppId = appId
        }
    }

    fun setWxAppSecret(appSecret: String) {
        if (wxAppSecret != appSecret) {
            wxAppSecret = appSecret
        }
    }


    fun createWxApi(context: Context): IWXAPI {
        if (wxAppId.isNullOrBlank()) {
            throw ShareNotConfigException("You need to config ShareConfig.wxAppId first.")
        }

        // The application context is passed, so the client keeps no reference to a caller's
        // Activity.
        val api = WXAPIFactory.createWXAPI(context.applicationContext, wxAppId, true)
        return api
    }

}
