/*
 * Bar-code book scanning. The activity hides its title bar and adds ScanBookFragment with the
 * bar-code scan type. Each scan pauses the camera, keeps the text as the ISBN and submits it for
 * the current child. A result with a bookId plays the success animation. A result without one
 * starts confirmBook, whose answer opens a dialog; closing that dialog, or any error, starts the
 * scanner for one more code.
 */
package ai.ling.luka.app.unit.scanbook

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseTransparentTitleActivity
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.entity.ScanBookResult
import ai.ling.luka.app.repo.entity.SupportBookEntity
import ai.ling.luka.app.unit.commonscan.CommonScanFragment
import ai.ling.luka.app.unit.commonscan.CommonScanKeys
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import android.os.Bundle

/**
 * Scans a book's ISBN bar code and adds the book to the child's shelf (POST app-richscan). A book
 * the library does not know is checked for capture (GET picture-book/check).
 */
class ScanBookActivity : BaseTransparentTitleActivity() {

    override fun initViews() {
        super.initViews()
        titleBar.gone()
        addFragment(ScanBookFragment().apply {
            // The scan type argument makes CommonScanFragment read bar codes.
            arguments = Bundle().apply { putString(CommonScanKeys.keyScanType, CommonScanKeys.barCodeType) }
        })
    }
}

class ScanBookFragment : CommonScanFragment(), ScanBookContract.ScanBookView {

    /**
     * A presenter exists from construction on; setPresenter can replace it.
     */
    private var presenter: ScanBookContract.ScanBookPresenter = ScanBookPresenterImpl(this)
    private var isbn = ""

    override fun setPresenter(presenter: ScanBookContract.ScanBookPresenter) {
        this.presenter = presenter
    }

    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    override fun onScanned(text: String) {
        // Pausing stops further decodes while the submit is pending.
        barcodeView.pause()
        isbn = text
        showLoadingIndicator()
        // An empty child id is sent when no child is selected.
        presenter.submitScan(CurrentChild.child?.id ?: "", text)
    }

    /**
     * A known book is on the shelf now; an unknown one is checked for capture.
     */
    override fun showScanResult(result: ScanBookResult) {
        // A non-null bookId means the library knows the book and it was added.
        if (result.bookId != null) {
            ToastHelper.show(str(R.string.scan_book_hint_added))
            rootLayout.show()
            luckAnimationView.playAnimation()
        } else {
            // Uses the ISBN kept in onScanned.
            presenter.confirmBook(CurrentChild.child?.id ?: "", isbn)
        }
    }

    override fun showSupportBook(book: SupportBookEntity) {
        hideLoadingIndicator()
        CenterCommonDialog().apply {
            // canMake picks the message; only the cannot-capture case also sets a title.
            if (book.canMake) {
                content = str(R.string.scan_book_dialog_can_capture_content)
            } else {
                title = str(R.string.scan_book_dialog_book_capture_cannot_capture_title)
                content = str(R.string.scan_book_dialog_book_capture_cannot_capture_content)
            }
            showCancel = false
            onConfirmClick = { dismiss(); scanAgain() }
        }.showSafely(fragmentManager)
    }

    override fun showError(message: String) {
        hideLoadingIndicator()
        ToastHelper.show(message)
        scanAgain()
    }

    override fun hideLoading() {
        hideLoadingIndicator()
    }

    private fun scanAgain() {
        // decodeSingle registers scanCallback for one more decode before the camera resumes.
        barcodeView.decodeSingle(scanCallback)
        barcodeView.resume()
    }
}
