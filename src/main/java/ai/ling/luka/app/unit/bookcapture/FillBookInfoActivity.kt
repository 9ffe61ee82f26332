/*
 * Hosts FillBookInfoFragment and wires it to a new FillBookInfoPresenter. The intent chooses edit
 * or record mode, which sets the page title, and supplies the book id. The title-bar back button
 * and the system back key both defer to the fragment's quit dialog.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.str

class FillBookInfoActivity: BaseActivity() {

    // Intent extra keys
    companion object {
        /**
         * Boolean extra: true opens the page in edit mode with the edit title.
         */
        val EXTRA_EDIT_BOOK_INFO = "is_edit_book_info"
        /**
         * Int extra passed to the quit dialog; it defaults to 0 when absent.
         */
        val EXTRA_RECORD_OR_EDIT = "record_or_edit"
    }

    private lateinit var fragment: FillBookInfoFragment

    override fun initViews() {
        super.initViews()
        titleBar.onLeftClick = {
            fragment.showQuitDialog(intent.getIntExtra(EXTRA_RECORD_OR_EDIT, 0))
        }
        fragment = FillBookInfoFragment()
        FillBookInfoPresenter(fragment)
        // Mode and book id are set before addFragment so the fragment has them when
        // attached.
        fragment.setEditMode(intent.getBooleanExtra(EXTRA_EDIT_BOOK_INFO, false))
        // A missing book id extra becomes an empty string, not null.
        fragment.setBookIdentifier(intent.getStringExtra(BookCaptureActivity.EXTRA_BOOK_ID) ?: "")
        addFragment(fragment)
        titleBar.setTitleText(if (intent.getBooleanExtra(EXTRA_EDIT_BOOK_INFO, false)) str(R.string.fill_book_info_title_edit) else str(R.string.fill_book_info_title))
    }

    override fun onBackPressed() {
        // Back is not passed to super, so leaving depends on the quit dialog.
        fragment.showQuitDialog(intent.getIntExtra(EXTRA_RECORD_OR_EDIT, 0))
    }

}
