/*
 * Shows the paged list of personal messages with pull-to-refresh and load-more. A page counter
 * names the next page to request: reload asks for page 1, load-more asks for page, and each
 * non-empty result moves it on by one. A tap calls the presenter's markAsRead, and success returns
 * through markMessageRead to update one row in place.
 */
package ai.ling.luka.app.unit.notification

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseListFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.PersonalMessageEntity
import ai.ling.luka.app.view.item.NotificationItemView
import ai.ling.skel.adapter.BaseRecyclerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

class NotificationFragment : BaseListFragment(), NotificationContract.View {
    /**
     * Next page to fetch. After a non-empty first page it is 2, so load-more requests page 2, and
     * an empty append leaves it unchanged.
     */
    private var page = 1
    private var adapter: BaseRecyclerAdapter<PersonalMessageEntity>? = null
    /**
     * Building the presenter calls setPresenter back during construction, which stores the same
     * instance again.
     */
    private var presenter: NotificationContract.Presenter = NotificationPresenter(this)

    override fun setPresenter(presenter: NotificationContract.Presenter) {
        this.presenter = presenter
    }

    override fun initViews() {
        setLayoutManager(LinearLayoutManager(activity))

        loadingMoreEnabled = true
        pullRefreshEnabled = true

        // The adapter is built only once, so a second initViews call keeps the loaded items and
        // the listeners.
        if (adapter == null) {
            adapter = BaseRecyclerAdapter(ArrayList(), NotificationViewCreator(this))
            setAdapter(adapter!!)
            adapter?.setBindCallback(NotificationItemBinder)
            // Tapping a message marks it read.
            adapter?.setOnItemClickListener { view, _, _ -> (view as NotificationItemView).cachedData?.let { presenter.markAsRead(it.id) } }
        }

        setEmptyHintText(str(R.string.message_hint_no_message))
        showLoadingView()
    }

    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    override fun showMessages(messages: List<PersonalMessageEntity>) {
        // A first page resets the counter. If that page is empty, page stays 1, so a later error
        // shows the full error state.
        page = 1
        adapter?.items = messages
        if (messages.isNotEmpty()) {
            page++
        }
        updateEmptyState()
    }

    override fun appendMessages(messages: List<PersonalMessageEntity>) {
        adapter?.addItems(messages)
        if (messages.isNotEmpty()) {
            page++
        }
        completeNextPage()
    }

    override fun onReload() {
        presenter.loadPage(1)
    }

    override fun onNextPage() {
        presenter.loadPage(page)
    }

    override fun markMessageRead(messageId: String) {
        val adapter = adapter ?: return
        val items = adapter.items ?: return
        // Only an unread match is changed, so tapping a message that is already read causes no
        // redraw.
        val unreadMessage = items.find { TextUtils.equals(it.id, messageId) && !it.is_read }
        if (unreadMessage != null) {
            val index = items.indexOf(unreadMessage)
            items[index].is_read = true
            adapter.notifyItemChanged(index)
        }
    }

    override fun showError(error: ErrorEntity) {
        // page <= 1 means no page has delivered items yet, so the whole list becomes an error
        // state. Later failures keep the rows and show only a toast.
        if (page <= 1) {
            showErrorState(error)
        } else {
            showErrorToast(error)
        }
    }
}
