/*
 * Builds the chat screen in code: a themed title bar whose left button finishes the screen, above
 * a soft-input layout that holds the message list, text sending and emotion panel. The back key
 * collapses an open panel before leaving, and destroying the screen closes the message database's
 * Realm.
 */
package ai.ling.luka.app.unit.im

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.constant.Spacing
import ai.ling.luka.app.db.ImMsgDb
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.view.emotionkeyboard.ChatListSoftInputLayout
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.verticalLayout

class ImActivity : BaseActivity() {

    /**
     * Assigned during onCreate. onBackPressed reads it, so it must be built before any back press.
     */
    lateinit var softInputLayout: ChatListSoftInputLayout

    private var editText: EditText? = null
    private var emotionView: RelativeLayout? = null
    private var draftText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verticalLayout {
            fitsSystemWindows = true
            relativeLayout {
                // The bar container is created in code, so it gets a unique id at runtime.
                id = View.generateViewId()
                backgroundColor = ResourceManager.color(AppColor.MAIN_THEME)
                lparams(width = matchParent, height = dip(Spacing.IconSize.iconWidth))
                titleBar = BaseTitleBar(this@ImActivity).apply {
                    setTitleText(str(R.string.im_title_im))
                    setOnLeftClick {
                        finish()
                    }
                }
                titleBar.lparams(init = ToolbarLayoutInit(this))
                addView(titleBar)
            }
            //底部编辑栏
            val layout = ChatListSoftInputLayout(context).apply {
                lparams(init = EditorLayoutInit)
                this@ImActivity.editText = this.editText
                this@ImActivity.emotionView = this.emotionView

                //添加监听
                setOnEmotionItemClick(EmotionItemClickHandler(
                    this))
                // 消息列表与文字发送
                ImMsgList(this)
                orientation = LinearLayout.VERTICAL

                softInputLayout = this
            }
            addView(layout)
        }
    }

    override fun onBackPressed() {
        // The panel is hidden only when showWhat equals 16. Any other state falls through to the
        // default back handling.
        if (softInputLayout.showWhat == 16) {
            softInputLayout.hidePanel()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm that ImMsgDb.getRealm returns once the chat screen is gone.
        ImMsgDb.getRealm().close()
    }
}
