/*
 * Activity base that adds a share button to the title bar and shows a bottom share dialog with
 * configurable channels. The click listener copies the current shareChannels into the dialog on
 * each click. The chosen channel goes to shareChannelListener, then the dialog is dismissed.
 * Activity results are also forwarded to the Tencent SDK.
 */
package ai.ling.luka.app.base

import ai.ling.luka.app.R
import ai.ling.luka.app.view.dialog.BottomShareDialog

import android.annotation.SuppressLint
import android.content.Intent

import com.tencent.tauth.Tencent

/**
 * 可以分享activity, 有分享动作的activity可以继承此activity
 */
@SuppressLint("Registered")
open class ShareableActivity : BaseActivity() {

    /**
     * 分享栏中显示的分享渠道, 为空时点击分享按钮不显示分享栏
     */
    var shareChannels : List<BottomShareDialog.ShareChannel> = emptyList()

    /**
     * 在确定分享栏中某个Item被点击时会被调用
     */
    var shareChannelListener : (BottomShareDialog.ShareChannel) -> Unit = {}

    override fun initListeners() {
        super.initListeners()
        titleBar.apply {
            setRightBtnIconRes(R.drawable.icon_share)
            setOnRightClick {
                // With an empty channel list the click does nothing.
                if (shareChannels.isNotEmpty()) shareDialog.apply {
                    this@apply.shareChannels = this@ShareableActivity.shareChannels
                    // The listener runs before dismiss, so it sees the dialog still attached.
                    onShareClick =  { channel ->
                        shareChannelListener(channel)
                        dismiss()
                    }
                }.showIfNotShowing(fragmentManager)
            }
        }
    }

    fun showShareButton() {
        titleBar.showRightIconOnly()
    }

    fun hideShareButton() {
        titleBar.hideRightArea()
    }

    /**
     * 分享完成后返回的回调, 可以在此Activity中的重写此方法处理自己需要的回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passed after the parent handling, with a null listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, null) // 给qq分享使用
    }

    /**
     * Created on first click and reused for later ones.
     */
    private val shareDialog : BottomShareDialog by lazy { BottomShareDialog() }
}
