/*
 * Receives WeChat SDK callbacks after a share and passes the outcome to the result callback held
 * by ShareBuilder. On create and on each new intent, the intent goes to a freshly created API with
 * this activity as the event handler, and the SDK then calls onReq or onResp.
 */
package ai.ling.luka.app.wxapi

import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.share.ShareBuilder
import ai.ling.luka.app.share.ShareConfig
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val api = ShareConfig.createWxApi(this)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val api = ShareConfig.createWxApi(this)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(response: BaseResp?) {
        // Only send-message results are reported; any error code other than success is a failure.
        if (response != null && response.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            when (response.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    ShareBuilder.getResultCallback()?.onSuccess()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    ShareBuilder.getResultCallback()?.onFailure()
                }
                else -> {
                    ShareBuilder.getResultCallback()?.onFailure()
                }
            }
        }
        // Runs after every response, including null ones and types other than send-message, so the
        // activity closes once the result has been delivered.
        finish()
    }
}
