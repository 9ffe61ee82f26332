package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseItemView
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookEntity
import ai.ling.luka.app.repo.entity.RecordEntity
import ai.ling.luka.app.repo.entity.request.BookRecord
import ai.ling.luka.app.view.ToastHelper
import ai.ling.skel.adapter.BaseRecyclerAdapter
import ai.ling.skel.adapter.ItemViewHolder
import ai.ling.skel.adapter.ViewCreator
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip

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

    private val childId get() = CurrentChild.child?.id ?: ""

    init {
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
        adapter.setBindCallback { holder, _, _, record -> (holder.itemView as RecordItemView).bindData(record) }
        adapter.setOnItemLongClickListener(object : BaseRecyclerAdapter.OnItemLongClickListener {
            override fun onItemLongClick(view: View, viewType: Int, position: Int) {
                adapter.getItem(position - headerCount)?.let { confirmDelete(it) }
            }
        })
        @Suppress("UNCHECKED_CAST")
        setAdapter(adapter as RecyclerView.Adapter<ItemViewHolder>)
        (activity as? RecordListActivity)?.onClearButtonClick = {
            (activity as RecordListActivity).showConfirmDialog(str(R.string.my_record_button_clear),
                str(R.string.global_common_confirm), str(R.string.global_common_cancel),
                { presenter.cancelDownload(childId) }, {})
        }
        presenter.onPrimaryAction()
        onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onSecondaryAction()
    }

    override fun onRefresh() = presenter.deleteRecordById(childId)

    override fun onLoadMore() = presenter.pauseDownload(childId)

    private fun confirmDelete(record: RecordEntity) {
        (activity as RecordListActivity).showConfirmDialog(record.name, str(R.string.global_common_confirm),
            str(R.string.global_common_cancel), { presenter.deleteRecord(BookRecord(childId, record.bookId)) }, {})
    }

    private fun mine(records: List<RecordEntity>) = records.filter { book == null || it.bookId == book?.id }

    override fun showRecords(records: List<RecordEntity>) {
        adapter.setItems(mine(records).toMutableList())
        completeRefresh()
        updateEmptyState()
        (activity as? RecordListActivity)?.setRightAreaVisible(adapter.itemCount > 0)
    }

    override fun showUnsyncedRecords(records: List<RecordEntity>) {
        adapter.addItems(mine(records))
        updateEmptyState()
    }

    /** The recording of this book was deleted. */
    override fun showBookRecord(record: BookRecord) {
        adapter.setItems(adapter.items.filter { it.bookId != record.bookId }.toMutableList())
        updateEmptyState()
        (activity as? RecordListActivity)?.setRightAreaVisible(adapter.itemCount > 0)
    }

    override fun showLoading() = showLoading2()

    /** All recordings were cleared. */
    override fun hideLoading() {
        hideLoading2()
        onRefresh()
    }

    override fun showError(error: ErrorEntity) {
        completeRefresh()
        showErrorState(error)
    }

    override fun showUploadError(error: ErrorEntity) = showErrorState(error)

    override fun showMessageError(message: String, errorEntity: ErrorEntity) = ToastHelper.show(errorEntity.message)

    override fun showMessage(message: String) {}

    override fun showDeleteError(error: ErrorEntity) {
        hideLoading2()
        ToastHelper.show(error.message)
    }

    override fun showDownloadError(error: ErrorEntity) = ToastHelper.show(error.message)

    /** One recording: the book's cover and name, and whether it still waits for upload. */
    class RecordItemView(context: Context) : BaseItemView<RecordEntity>(context) {
        private val coverView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        private val nameView = TextView(context)

        init {
            addView(coverView, LayoutParams(dip(60), dip(80)))
            addView(nameView)
        }

        override fun bindData(data: RecordEntity) {
            cachedData = data
            coverView.loadImage(data.cover)
            nameView.text = data.name
        }
    }
}
