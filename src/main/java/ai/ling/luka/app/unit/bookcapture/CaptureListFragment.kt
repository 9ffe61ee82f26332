/*
 * Shows the current child's captured books in a refreshable, paged list whose header starts a new
 * capture. The presenter exists only through setPresenter; this init passes the fragment to
 * BookCapturePresenterImpl so that it is set before onResume reads it. On each resume the
 * presenter is activated and the first page reloads. Results come back through the View2
 * callbacks: showBooks replaces the list, and showUpdatedBooks appends a page. A tapped book is
 * routed by its state. For a book whose pages are only on the server, the remoteBook field carries
 * it across the asynchronous image-zip request.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.extension.loadFile
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookImageZipEntity
import ai.ling.luka.app.repo.entity.captureStatusCapturing
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * The child's captured books (the server's record books merged with the local ones) under a header
 * that starts a new capture.
 */
class CaptureListFragment : BaseListFragment(), BookUploadContract.View2 {

    /**
     * Reading this lateinit field before setPresenter has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: BookUploadContract.Presenter
    private val books = mutableListOf<BookCaptureBook>()
    private val adapter = BaseRecyclerAdapter<BookCaptureBook>(books, object : ViewCreator {
        // Every row is a CaptureBookListItem whatever the viewType.
        override fun createView(viewType: Int): View = CaptureBookListItem(ctx)
    })

    /**
     * With no current child the id falls back to an empty string, which is passed to the presenter
     * as is.
     */
    private val childId get() = CurrentChild.child?.id ?: ""

    /**
     * The presenter is created during construction, so it already exists when onResume calls it.
     */
    init {
        BookCapturePresenterImpl(this)
    }

    override fun setPresenter(presenter: BookUploadContract.Presenter) {
        this.presenter = presenter
    }

    override fun initViews() {
        super.initViews()
        pullRefreshEnabled = true
        setLayoutManager(LinearLayoutManager(ctx))
        // The header occupies the first recycler positions, so adapter indexes are offset by
        // headerCount.
        recyclerView.addHeaderView(StartNewCaptureHeaderView(this, ctx).apply { onClick = StartCaptureAction(this@CaptureListFragment) })
        adapter.setBindCallback(CaptureBookBinder)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, viewType: Int, position: Int) {
                // For example, with one header, tapping position 1 opens item 0. A null item opens
                // nothing.
                adapter.getItem(position - headerCount)?.let { openBook(it) }
            }
        })
        setAdapter(adapter)
    }

    override fun onResume() {
        super.onResume()
        // Activation comes before the reload, so every return to this screen fetches the first
        // page again.
        presenter.onPrimaryAction()
        onReload()
    }

    override fun onPause() {
        super.onPause()
        // This pairs with onPrimaryAction in onResume.
        presenter.onSecondaryAction()
    }

    override fun onReload() {
        // Pull-to-refresh and resume both reload from the first page.
        presenter.loadBooks(childId)
    }

    override fun onNextPage() {
        // Paging asks for the next page, which arrives through showUpdatedBooks.
        presenter.loadMoreBooks(childId)
    }

    /** The book opened whose pages are on the server only, waiting for its image zip. */
    private var remoteBook: BookCaptureBook? = null

    /**
     * A book captured on another phone (its pages on the server only) goes to capture once its
     * image zip is known; one still being captured goes on with its pages; any other to its info.
     */
    private fun openBook(book: BookCaptureBook) {
        // A book with no local pictures but a contentUrl has its pages only on the server. It is
        // remembered here so that showImageZip knows which book to open.
        if (book.pictures.isEmpty() && book.contentUrl.isNotEmpty()) {
            remoteBook = book
            presenter.fetchImageZip(childId, book.bookId.orEmpty())
        } else if (book.captureStatus == captureStatusCapturing) {
            // An unfinished capture resumes using only the book's uuid.
            startActivity<BookCaptureActivity>(BookCaptureActivity.INTENT_EXTRA_BOOK_UUID to book.bookUuid)
        } else {
            // The info screen opens in edit mode only when bookId is non-blank. A book with a null
            // or blank id opens for creation.
            startActivity<FillBookInfoActivity>(BookCaptureActivity.EXTRA_BOOK_ID to book.bookUuid,
                FillBookInfoActivity.EXTRA_EDIT_BOOK_INFO to !book.bookId.isNullOrBlank())
        }
    }

    override fun showBooks(books: List<BookCaptureBook>) {
        // The whole list is replaced, and the paging state is closed.
        adapter.setItems(books.toMutableList())
        completeNextPage()
        updateEmptyState()
    }

    override fun showUpdatedBooks(books: List<BookCaptureBook>) {
        // Each further page is appended after the current items.
        adapter.addItems(books)
        updateEmptyState()
    }

    override fun showLoadError(error: ErrorEntity) {
        // Paging is closed even on failure, so a later page can still be requested.
        completeNextPage()
        showErrorState(error)
    }

    override fun showUpdateError(error: ErrorEntity) = showErrorState(error)

    override fun showUploadError(error: ErrorEntity) = ToastHelper.show(error.message)

    override fun showImageZip(imageZip: BookImageZipEntity) {
        hideLoadingIndicator()
        // Nothing opens if remoteBook is null. The field is never cleared, so any zip response
        // opens the book tapped last.
        remoteBook?.let { startActivity<BookCaptureActivity>(BookCaptureActivity.INTENT_EXTRA_BOOK_UUID to it.bookUuid,
            BookCaptureActivity.INTENT_EXTRA_IMAGE_ZIP_URL to imageZip.url) }
    }

    override fun showImageZipError(error: ErrorEntity) {
        hideLoadingIndicator()
        ToastHelper.show(error.message)
    }

    override fun showLoading() = showLoadingIndicator()

    override fun hideLoading() = hideLoadingIndicator()

    /** The upload progress of the recording being sent. */
    fun updateProgress(progress: Int) {
        // Every row flagged isUploadingRecord gets the same value, and the whole list is redrawn.
        adapter.items.filter { it.isUploadingRecord }.forEach { it.uploadProgress = progress }
        adapter.notifyDataSetChanged()
    }

    fun showUpgradeTip(message: String, onConfirm: () -> Unit) {
        CenterCommonDialog().apply {
            content = message
            // With only a confirm button, the dialog closes before onConfirm runs.
            showCancel = false
            confirmText = str(R.string.global_common_confirm)
            onConfirmClick = {
                dismiss()
                onConfirm()
            }
        }.showSafely(fragmentManager)
    }

    /** The capture of a new book starts with its cover. */
    fun createCaptureTypeDialog() = CenterCommonDialog().apply {
        title = str(R.string.book_capture_start_new_capture_book)
        content = str(R.string.book_capture_start_new_capture_book_hint)
        confirmText = str(R.string.book_capture_start_new_capture_book)
        cancelText = str(R.string.global_common_cancel)
        onCancelClick = { dismiss() }
        // Only the child id is passed, never a book uuid, so BookCaptureActivity starts on a new
        // book.
        onConfirmClick = {
            dismiss()
            startActivity<BookCaptureActivity>(BookCaptureActivity.INTENT_EXTRA_CHILD_ID to childId)
        }
    }

    /** One captured book: cover, name and where its capture stands. */
    class CaptureBookListItem(context: Context) : BaseItemView<BookCaptureBook>(context) {
        private val coverView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        private val nameView = TextView(context)
        private val statusView = TextView(context)

        init {
            // The cover is fixed at 60x80dp. The name takes the remaining width through weight 1,
            // and the status wraps its text at the end.
            addView(coverView, LayoutParams(dip(60), dip(80)))
            addView(nameView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(statusView)
        }

        override fun bindData(data: BookCaptureBook) {
            cachedData = data
            val cover = BookCacheFiles.getCoverFile(data.bookUuid)
            // A local cover file wins over the server coverUrl. A null coverUrl is loaded as an
            // empty string.
            if (cover.exists()) coverView.loadFile(cover.absolutePath) else coverView.loadImage(data.coverUrl.orEmpty())
            nameView.text = data.bookName
            // The status shows a percentage only while uploading, e.g. progress 45 shows "45%".
            // Otherwise it is blank.
            statusView.text = if (data.isUploadingRecord) "${data.uploadProgress}%" else ""
        }
    }
}
