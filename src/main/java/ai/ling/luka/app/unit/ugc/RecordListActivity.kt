/*
 * Hosts a RecordListFragment under a title bar whose right button is labelled clear and starts
 * hidden. The fragment receives the BookEntity that the intent carries under
 * RecordActivity.bookKey.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.entity.BookEntity
import android.view.View

class RecordListActivity : BaseActivity() {
    /**
     * Defaults to a no-op. The title bar's listener reads this property only when the button is
     * clicked, so a later assignment still takes effect.
     */
    var onClearButtonClick: () -> Unit = {}
    override fun initViews() {
        super.initViews()
        titleBar.setTitleText(str(R.string.my_record_title_my_record))
        titleBar.setRightBtnText(str(R.string.my_record_button_clear))
        titleBar.setOnRightClick { onClearButtonClick() }
        // The clear button stays hidden until setRightAreaVisible(true) is called.
        setRightAreaVisible(false)
        addFragment(RecordListFragment().apply {
            // Casting to a nullable type makes a missing extra give null instead of throwing; an
            // extra of another type still throws ClassCastException.
            setBook(intent.getSerializableExtra(RecordActivity.bookKey) as BookEntity?)
        })
    }

    fun setRightAreaVisible(visible: Boolean) {
        if (visible) {
            titleBar.setRightAreaVisibility(View.VISIBLE)
        } else {
            // INVISIBLE rather than GONE keeps the area's space in the layout.
            titleBar.setRightAreaVisibility(View.INVISIBLE)
        }
    }

    fun showConfirmDialog(
        msg:String,
        confirmText: String,
        cancelText: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    ) {
        // The left (cancel) button shows cancelText and calls onCancel; the right (confirm) button
        // shows confirmText and calls onConfirm.
        showConfirmDialog(title = msg, cancelText = cancelText,
                showCancel = true, confirmText = confirmText, cancelCallback = { onCancel() },
                confirmCallback = { onConfirm() })
    }
}
