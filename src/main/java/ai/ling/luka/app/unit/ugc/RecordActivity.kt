/*
 * Hosts the audio-recording screen for a book. View setup and permission results are both handed
 * to RecordActivityHelper, which can close the screen through closeActivity or
 * closeWithPermissionToast. showRecordFragment builds a RecordFragment, pairs it with a
 * BookRecordPresenter, fills it from the launching intent's extras and attaches it. Back handling
 * has two paths: the back key goes to the fragment first, and onBackPressed opens a reminder
 * dialog instead of leaving.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.entity.BookDetailEntity
import ai.ling.luka.app.unit.bookcapture.BookCaptureActivity
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterCommonDialog

import android.view.KeyEvent

class RecordActivity : BaseTransparentTitleActivity() {

    companion object {
        /**
         * Intent extra names. The bookDetailKey extra must hold a BookDetailEntity, because
         * showRecordFragment casts it without a null check.
         */
        val bookDetailKey = "book_detail"
        val bookKey = "key_book"
        val bookTagKey = "key_bookTag"
        val bookPressKey = "key_bookPress"
    }

    override fun initViews() {
        super.initViews()
        RecordActivityHelper.setupViews(this)
    }

    fun showRecordFragment() {
        val recordFragment = RecordFragment().apply {
            BookRecordPresenter(this)
            setBookDetail(intent.getSerializableExtra(bookDetailKey) as BookDetailEntity)
            // True only when the capture-source extra is present and non-empty, so a missing extra
            // gives false.
            setFromCapture(intent.getStringExtra(BookCaptureActivity.captureSourceKey)?.isNotEmpty() ?: false)
            // A missing extra becomes an empty string here and in the next two setters.
            setBookKey(intent.getStringExtra(BookCaptureActivity.capturedBookKey) ?: "")
            setBookTag(intent.getStringExtra(bookTagKey) ?: "")
            setBookPress(intent.getStringExtra(bookPressKey) ?: "")
        }
        // Kept so onKeyDown can reach the fragment. Until this runs, the field is null and the
        // back key skips the fragment.
        this@RecordActivity.recordFragment = recordFragment
        this@RecordActivity.recordFragment?.let { addFragment(it) }
    }

    // 获取录音麦克风权限
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs after the base class handling. The helper uses grantResults to decide whether to
        // close the screen.
        RecordActivityHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    private var recordFragment: RecordFragment? = null

    fun closeActivity() {
        finish()
    }

    fun closeWithPermissionToast() {
        finish()
        ToastHelper.show("请在设置中为Luka打开录音权限")
    }

    override fun onBackPressed() {
        // Does not call super, so back never closes the screen directly. Only the dialog's cancel
        // button finishes the activity, and confirm just dismisses the dialog.
        abortRecordRemindDialog.showDialog(fragmentManager)
    }

    /**
     * The defaults give the overwrite-confirmation wording. The base dialog is always shown with a
     * cancel button.
     */
    fun showConfirmDialog(
        msg: String = str(R.string.audio_record_dialog_content_overwrite),
        title: String = "",
        confirmText: String = str(R.string.audio_record_dialog_button_overwrite_confirm),
        cancelText: String = str(R.string.global_common_cancel),
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    ) {
        showConfirmDialog(
            msg,
            title,
            confirmText = confirmText,
            showCancel = true,
            cancelText = cancelText,
            cancelCallback = { onCancel() },
            confirmCallback = { onConfirm() }
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            recordFragment?.let {
                // The fragment handles the key first, and super.onKeyDown still receives the event
                // afterwards.
                it.handleBackPress()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Built on first use and reused for every later back press.
     */
    val abortRecordRemindDialog: CenterCommonDialog by lazy {
        CenterCommonDialog().apply {
            title = this@RecordActivity.str(R.string.audio_record_abort_record_remind_title)
            content = this@RecordActivity.str(R.string.audio_record_abort_record_remind_content)
            confirmText = this@RecordActivity.str(R.string.audio_record_abort_record_remind_confirm_text)
            cancelText = this@RecordActivity.str(R.string.audio_record_abort_record_remind_cancel_text)
            onConfirmClick = { dismiss() }
            onCancelClick = {
                dismiss()
                this@RecordActivity.finish()
            }
        }
    }
}
