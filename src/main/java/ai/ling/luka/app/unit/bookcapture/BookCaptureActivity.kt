package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.gone

/**
 * Hosts a capture. Without a book uuid it takes the cover of a new book (the child id extra names
 * the child); with one it shows the prepare hint, then the page capture of that book.
 */
class BookCaptureActivity : BaseActivity() {

    companion object {
        const val INTENT_EXTRA_CHILD_ID = "intent_extra_child_id"
        const val INTENT_EXTRA_BOOK_UUID = "intent_extra_book_uuid"
        // the image zip of a book captured on another phone, whose pages are downloaded first
        const val INTENT_EXTRA_IMAGE_ZIP_URL = "intent_extra_image_zip_url"
        // FillBookInfoActivity's book extra, which holds the captured book's uuid
        const val EXTRA_BOOK_ID = "extra_book_id"
        // One extra, the captured book's uuid, tells the record screen both that the book comes
        // from a capture and which book it is.
        val bookUuidKey = "key_book_uuid"
        val captureSourceKey = bookUuidKey
        val capturedBookKey = bookUuidKey
    }

    override fun initViews() {
        titleBar.gone()
        val bookUuid = intent.getStringExtra(INTENT_EXTRA_BOOK_UUID)
        if (bookUuid == null) {
            addFragment(TakeBookCoverFragment().also { CoverUploadPresenter(it) })
        } else {
            addFragment(BookCapturePrepareHintFragment().also { it.uuid = bookUuid })
        }
    }

    /**
     * Called by the prepare hint's ready button.
     */
    fun startCapture(bookUuid: String) {
        addFragment(BookCaptureFragment().also {
            it.setBookUuid(bookUuid)
            BookCapturePresenter(it)
        })
    }
}
