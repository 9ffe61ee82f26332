/*
 * Lists the child's recordings, paged through the presenter, and downloads a server recording into
 * the book's local folder on a tap. Refresh and load more pass the current child's id; showRecords
 * replaces the rows and resumes each saved download that matches one, and appendRecords adds rows.
 * A book set by the host limits both to that book's recordings. Progress is kept in memory per
 * record, while the presenter keeps a saved list of downloads, so one cut short restarts the next
 * time the rows are shown. A finished download is unzipped into the book folder and stored as the
 * local recording.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.db.RecordBookDb
import ai.ling.luka.app.db.entity.RealmRecordBookEntity
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookEntity
import ai.ling.luka.app.repo.entity.DownloadEntity
import ai.ling.luka.app.repo.entity.RecordEntity
import ai.ling.luka.app.repo.entity.request.BookRecord
import ai.ling.luka.app.utils.DownloadTask
import ai.ling.luka.app.view.ToastHelper
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ViewCreator
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding

/**
 * The child's recordings (the server's, merged with local ones not yet uploaded). A long press
 * deletes one; the title bar's clear button deletes them all.
 */
class RecordListFragment : BaseListFragment(), RecordDownloadContract.RecordDownloadView {

    private lateinit var presenter: RecordDownloadContract.RecordDownloadPresenter
    private var book: BookEntity? = null
    private val adapter = BaseRecyclerAdapter<RecordEntity>(mutableListOf(), object : ViewCreator {
        override fun createView(viewType: Int): View = RecordItemView(ctx)
    })

    /**
     * An empty id when no child is selected.
     */
    private val childId get() = CurrentChild.child?.id ?: ""

    init {
        // The created presenter is not kept here; initViews needs setPresenter to have been called
        // with one.
        UgcPresenter(this)
    }

    override fun setPresenter(presenter: RecordDownloadContract.RecordDownloadPresenter) {
        this.presenter = presenter
    }

    /** With a book, only its recordings are listed. */
    fun setBook(book: BookEntity?) {
        this.book = book
    }

    override fun initViews() {
        super.initViews()
        pullRefreshEnabled = true
        setLayoutManager(LinearLayoutManager(ctx))
        // A row being downloaded shows its percent in place of the status text.
        adapter.setBindCallback { holder, _, _, record ->
            (holder.itemView as RecordItemView).apply { bindData(record); downloading[record.id]?.let { statusView.text = "$it%" } }
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            // Only rows flagged as needing download react to a tap.
            override fun onItemClick(view: View, viewType: Int, position: Int) {
                (view as RecordItemView).cachedData?.takeIf { it.needDownload }?.let { download(it) }
            }
        })
        adapter.setOnItemLongClickListener(object : BaseRecyclerAdapter.OnItemLongClickListener {
            override fun onItemLongClick(view: View, viewType: Int, position: Int) {
                // headerCount is subtracted to reach the record; with no record, no dialog.
                adapter.getItem(position - headerCount)?.let { confirmDelete(it) }
            }
        })
        setAdapter(adapter)
        (activity as? RecordListActivity)?.onClearButtonClick = {
            (activity as RecordListActivity).showConfirmDialog(str(R.string.my_record_button_clear),
                str(R.string.global_common_confirm), str(R.string.global_common_cancel),
                { presenter.clearRecords(childId) }, {})
        }
        // The presenter starts before the first load, and onReload asks for the first page right
        // away.
        presenter.onPrimaryAction()
        onReload()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onSecondaryAction()
    }

    override fun onReload() = presenter.refreshRecords(childId)

    override fun onNextPage() = presenter.loadMoreRecords(childId)

    private fun confirmDelete(record: RecordEntity) {
        (activity as RecordListActivity).showConfirmDialog(record.name, str(R.string.global_common_confirm),
            str(R.string.global_common_cancel), { presenter.deleteRecord(BookRecord(childId, record.bookId)) }, {})
    }

    /**
     * Without a book, every record passes.
     */
    private fun mine(records: List<RecordEntity>) = records.filter { book == null || it.bookId == book?.id }

    /** Recordings downloading, by id, with their percent. */
    private val downloading = mutableMapOf<String, Int>()

    /**
     * Downloads the server's recording of a book (not the one on this phone) into the book's
     * folder, kept from then on as the book's recording here. The download stays in the saved list
     * until it ends, so one cut short starts again when the list shows.
     */
    private fun download(record: RecordEntity) {
        // A tap or a resume for a record already downloading is ignored.
        if (record.id in downloading) return
        downloading[record.id] = 0
        adapter.notifyDataSetChanged()
        // Any earlier saved entry for the record is dropped before adding, so the saved list holds
        // it once.
        presenter.saveDownloads(presenter.getDownloads().orEmpty().filter { it.recordId != record.id } +
            DownloadEntity(UserRepository.user?.userId, record.id, record.downloadUrl))
        val dir = BookCacheFiles.getBookDir(record.bookId)
        // The zip goes beside the book folder, in its parent, named after the folder plus the zip
        // extension.
        val zip = File(dir.parentFile, "${dir.name}.${BookCacheFiles.zipExt}")
        DownloadTask(ctx, record.downloadUrl, zip, { downloading[record.id] = it; adapter.notifyDataSetChanged() }) { error ->
            val failure = error ?: runCatching {
                // The book folder is emptied first, so the unzipped recording replaces the old one
                // entirely.
                dir.deleteRecursively()
                BookCacheFiles.unzipSync(zip, dir)
                zip.delete()
                // The local record takes the server record's fields, keyed to the current user.
                RecordBookDb.getRealm().executeTransaction { it.copyToRealmOrUpdate(RealmRecordBookEntity(record.bookId,
                    UserRepository.user?.userId ?: "", record.childId, record.md5, record.recordTime, record.name, record.cover, dir.name)) }
            }.exceptionOrNull()
            // On success or failure, the record leaves both the in-memory and the saved lists, so
            // a failed download does not restart by itself.
            downloading.remove(record.id)
            presenter.saveDownloads(presenter.getDownloads().orEmpty().filter { it.recordId != record.id })
            // Clearing needDownload empties the row's status text at the next bind.
            if (failure != null) ToastHelper.show(failure.message) else record.needDownload = false
            adapter.notifyDataSetChanged()
        }.start()
    }

    override fun showRecords(records: List<RecordEntity>) {
        adapter.setItems(mine(records).toMutableList())
        // Saved downloads matching a shown row restart; saved ones with no matching row stay saved
        // for a later showRecords.
        presenter.getDownloads()?.forEach { saved -> adapter.items.find { it.id == saved.recordId }?.let { download(it) } }
        completeNextPage()
        updateEmptyState()
        (activity as? RecordListActivity)?.setRightAreaVisible(adapter.itemCount > 0)
    }

    override fun appendRecords(records: List<RecordEntity>) {
        adapter.addItems(mine(records))
        updateEmptyState()
    }

    /** The recording of this book was deleted. */
    override fun showRecordDeleted(record: BookRecord) {
        // Every row of the deleted book goes, matched by book id.
        adapter.setItems(adapter.items.filter { it.bookId != record.bookId }.toMutableList())
        updateEmptyState()
        (activity as? RecordListActivity)?.setRightAreaVisible(adapter.itemCount > 0)
    }

    override fun showLoading() = showLoadingIndicator()

    /** All recordings were cleared. */
    override fun hideLoading() {
        hideLoadingIndicator()
        // Reloading after the clear shows whatever remains.
        onReload()
    }

    override fun showError(error: ErrorEntity) {
        completeNextPage()
        showErrorState(error)
    }

    override fun showLoadMoreError(error: ErrorEntity) = showErrorState(error)

    override fun showMessageError(message: String, errorEntity: ErrorEntity) = ToastHelper.show(errorEntity.message)

    override fun showMessage(message: String) {}

    override fun showClearError(error: ErrorEntity) {
        hideLoadingIndicator()
        ToastHelper.show(error.message)
    }

    override fun showDeleteError(error: ErrorEntity) = ToastHelper.show(error.message)

    /** One recording: the book's cover and name, and whether the server has another one to download. */
    class RecordItemView(context: Context) : BaseItemView<RecordEntity>(context) {
        private val coverView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        private val nameView = TextView(context)
        val statusView = TextView(context).apply { leftPadding = dip(12) }

        init {
            addView(coverView, LayoutParams(dip(60), dip(80)))
            addView(nameView)
            addView(statusView)
        }

        override fun bindData(data: RecordEntity) {
            cachedData = data
            coverView.loadImage(data.cover)
            nameView.text = data.name
            // Empty unless the server copy must be downloaded; then the text is new version or
            // download, depending on hasNewVersion.
            statusView.text = if (!data.needDownload) "" else context.str(if (data.hasNewVersion) R.string.my_record_new_version else R.string.my_record_download)
        }
    }
}
