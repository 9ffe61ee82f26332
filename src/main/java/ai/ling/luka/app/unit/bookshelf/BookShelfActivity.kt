/*
 * Hosts the book shelf screen. It sets the title text and a right-side icon that opens the
 * recording list, then places a BookShelfFragment as its content.
 */
package ai.ling.luka.app.unit.bookshelf

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.unit.ugc.RecordListActivity
import android.content.Intent

class BookShelfActivity : BaseActivity() {
    override fun initViews() {
        super.initViews()

        titleBar.titleText = getAppString(R.string.book_shelf_title_book_shelf)
        titleBar.setRightBtnIconRes(R.drawable.icon_ugc_record)
        titleBar.onRightClick = {
            startActivity(Intent(this, RecordListActivity::class.java))
        }
        addFragment(BookShelfFragment())
    }
}
